/*
 * Serializable event contract carrying a business key, version and module name; triggerBy defaults
 * to empty, and the type name defaults to the runtime class name that routing and deserialization
 * depend on.
 */
package cn.talrador.core.event;

import java.io.Serializable;

public interface BizEvent extends Serializable {

    public String getBizKey();

    public void setBizKey(String bizKey);

    public int getVersion();

    public void setVersion(int version);

    public String getModuleName();

    default public String getTriggerBy() {
        return "";
    }

    default public String getTypeName(){
        return this.getClass().getTypeName();
    }
}
