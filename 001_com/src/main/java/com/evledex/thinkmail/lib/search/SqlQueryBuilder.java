package com.evledex.thinkmail.lib.search;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.provider.EmailProvider.MessageColumns;
import com.evledex.thinkmail.lib.search.SearchSpecification.SearchCondition;

import java.util.List;

/** Turns a search's conditions into an SQL selection on the message list the provider serves. */
public class SqlQueryBuilder {

    /** Appends the selection to query and its values to selectionArgs. */
    public static void buildWhereClause(Account account, LocalSearch.Conditions conditions, StringBuilder query,
            List<String> selectionArgs) {
        String join = "";
        if (!conditions.folders.isEmpty()) {
            query.append("(");
            for (int i = 0; i < conditions.folders.size(); i++) {
                query.append(i == 0 ? "" : " OR ").append(MessageColumns.FOLDER_NAME).append(" = ?");
                selectionArgs.add(conditions.folders.get(i));
            }
            query.append(")");
            join = " AND ";
        }
        for (SearchCondition condition : conditions.all) {
            query.append(join);
            appendCondition(condition, query, selectionArgs);
            join = " AND ";
        }
        if (!conditions.any.isEmpty()) {
            query.append(join).append("(");
            for (int i = 0; i < conditions.any.size(); i++) {
                query.append(i == 0 ? "" : " OR ");
                appendCondition(conditions.any.get(i), query, selectionArgs);
            }
            query.append(")");
        }
    }

    private static void appendCondition(SearchCondition condition, StringBuilder query, List<String> selectionArgs) {
        query.append(column(condition.field));
        switch (condition.attribute) {
            case CONTAINS:
                query.append(" LIKE ?");
                selectionArgs.add("%" + condition.value + "%");
                return;
            case EQUALS:
                query.append(" = ?");
                break;
            case NOT_EQUALS:
                query.append(" != ?");
                break;
            case GREATER:
                query.append(" > ?");
                break;
        }
        selectionArgs.add(condition.value);
    }

    private static String column(SearchSpecification.Searchfield field) {
        switch (field) {
            case SENDER:
                return MessageColumns.SENDER_LIST;
            case TO:
                return "(" + MessageColumns.TO_LIST + " || ',' || " + MessageColumns.CC_LIST + ")";
            case SUBJECT:
                return MessageColumns.SUBJECT;
            case MESSAGE_CONTENTS:
                return MessageColumns.CONTENT;
            case READ:
                return MessageColumns.READ;
            case ATTACHMENT_COUNT:
                return MessageColumns.ATTACHMENT_COUNT;
            case UID:
                return MessageColumns.UID;
            default:
                return MessageColumns.FOLDER_DISPLAY_NAME;
        }
    }
}
