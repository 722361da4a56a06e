package com.evledex.thinkmail.lib.netdisk.request;

/**
 * Thinkdrive 文件列表请求
 */
public class GetUserDiskFileListReq extends BaseRequest<GetUserDiskFileListReq> {
    private static final long serialVersionUID = 1L;

    private String parentId;
    private String diskType;
    private String orderBy;
    private String orderField;
    private String status;
    private String pageSize;
    private String reqPage;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getReqPage() {
        return reqPage;
    }

    public void setReqPage(String reqPage) {
        this.reqPage = reqPage;
    }
}
