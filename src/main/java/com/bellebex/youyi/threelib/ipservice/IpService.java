package com.bellebex.youyi.threelib.ipservice;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * des : 提供一些网络数据接口
 */

public interface IpService {

    //通过接口 获取当前网络ip
    @GET("dyndns/getip")
    Observable<ResponseBody> getIp();

    //下载文件接口
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Header("RANGE") String range, @Url String url);

    //通过接口 获取当前网络的地理信息
    @GET("cityjson?ie=utf-8")
    Observable<ResponseBody> getCityInfo();

}
