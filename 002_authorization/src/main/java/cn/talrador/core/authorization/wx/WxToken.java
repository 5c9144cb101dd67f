/*
 * Plain getter-setter holder for the two user identifiers of a WeChat OAuth2 answer. Either may be
 * left null, as the test stub does with unionid.
 */
package cn.talrador.core.authorization.wx;

/**
 * 微信返回的OAuth2信息
 */
public class WxToken {
    /**
     * 用户在公众号或小程序下的唯一标识
     */
    private String openid;
    /**
     * 用户在开放平台下的唯一标识
     */
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
