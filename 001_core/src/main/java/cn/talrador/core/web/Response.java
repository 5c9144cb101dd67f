package cn.talrador.core.web;

import lombok.Data;

/**
 * Body of a successful answer, carrying its data.
 */
@Data
public class Response {
    private boolean success;
    private Object data;

    public static Response success(Object data) {
        Response response = new Response();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }
}
