package com.evledex.thinkmail.ui.contact;

/**
 * 通讯录适配器在后台查询数据库完成后回调
 */
public interface QueryDatabaseHandler {

    void onQueryFinish();
}
