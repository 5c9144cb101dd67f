/*
 * Pads a message on the right with '-' to build a fixed-width header line, 40 characters wide
 * unless another width is given.
 */
package cn.talrador.core.utils;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugMessageHelper {

    private static final Logger log = LoggerFactory.getLogger(DebugMessageHelper.class);

    public static String getBlockHeaderMessage(String msg) {
        return getBlockHeaderMessage(msg, 40);
    }

    public static String getBlockHeaderMessage(String msg, int length) {
        // Guava pads only up to the given width, so "abc" with width 5 becomes "abc--", and a
        // message already at least that long is returned unchanged.
        return Strings.padEnd(msg, length, '-');
    }
}
