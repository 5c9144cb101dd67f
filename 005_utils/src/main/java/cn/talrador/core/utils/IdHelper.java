/*
 * Makes random identifiers by removing the hyphens from a random UUID string, which leaves 32 hex
 * characters.
 */
package cn.talrador.core.utils;

import java.util.UUID;

public class IdHelper {

    public static String getUUID(){
        return UUID.randomUUID().toString().replace("-", "");
    }
}
