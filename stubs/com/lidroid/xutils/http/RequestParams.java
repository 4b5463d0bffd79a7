package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

/**
 * Stand-in for xUtils 2's RequestParams: only the request body is carried.
 */
public class RequestParams {

    private InputStreamUploadEntity bodyEntity;

    public void setBodyEntity(InputStreamUploadEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public InputStreamUploadEntity getBodyEntity() {
        return bodyEntity;
    }
}
