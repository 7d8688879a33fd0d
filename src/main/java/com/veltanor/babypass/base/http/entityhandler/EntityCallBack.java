/*
 * Progress callback that gets total and current counts plus an upload flag.
 */
package com.veltanor.babypass.base.http.entityhandler;

/**
 * 上传文件回调接口
 */
public interface EntityCallBack {
    public void  callBack(long allCount,long currentCount,boolean isUpload);
}
