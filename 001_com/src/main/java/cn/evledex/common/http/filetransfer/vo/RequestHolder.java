package cn.evledex.common.http.filetransfer.vo;

import cn.evledex.common.http.asynchttp.RequestParams;

/** The address of a transfer with the parameters of its download or upload request. */
public class RequestHolder {

    private String url;
    private RequestParams downloadParams;
    private RequestParams uploadParams;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getDownloadParams() {
        return downloadParams;
    }

    public void setDownloadParams(RequestParams downloadParams) {
        this.downloadParams = downloadParams;
    }

    public RequestParams getUploadParams() {
        return uploadParams;
    }
}
