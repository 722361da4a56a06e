package com.evledex.thinkmail.lib.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of the messages kept on the device: the accounts and folders it covers, conditions
 * that must all hold (and) and conditions of which one must hold (or).
 */
public class LocalSearch implements SearchSpecification {

    /** The account uuid that stands for every account. */
    public static final String ALL_ACCOUNTS = "allAccounts";

    /** A search's conditions: all of the and-list, and one of the or-list when it is not empty. */
    public static class Conditions {
        public final List<SearchCondition> all = new ArrayList<SearchCondition>();
        public final List<SearchCondition> any = new ArrayList<SearchCondition>();
        public final List<String> folders = new ArrayList<String>();
    }

    private final List<String> mAccountUuids = new ArrayList<String>();
    private final Conditions mConditions = new Conditions();
    private boolean mManualSearch;

    public void setManualSearch(boolean manual) {
        mManualSearch = manual;
    }

    public void addAccountUuid(String uuid) {
        if (ALL_ACCOUNTS.equals(uuid)) {
            mAccountUuids.clear();
        } else if (!mAccountUuids.contains(uuid)) {
            mAccountUuids.add(uuid);
        }
    }

    /** The accounts searched; ALL_ACCOUNTS alone when no account was named. */
    public String[] getAccountUuids() {
        if (mAccountUuids.isEmpty()) {
            return new String[] { ALL_ACCOUNTS };
        }
        return mAccountUuids.toArray(new String[mAccountUuids.size()]);
    }

    public boolean searchAllAccounts() {
        return mAccountUuids.isEmpty();
    }

    /** Limits the search to this folder (and the others added). */
    public void addAllowedFolder(String name) {
        if (!mConditions.folders.contains(name)) {
            mConditions.folders.add(name);
        }
    }

    public List<String> getFolderNames() {
        return mConditions.folders;
    }

    /** Drops every condition; the accounts and folders stay. */
    public void cliearAllCondition() {
        mConditions.all.clear();
        mConditions.any.clear();
    }

    public LocalSearch and(SearchCondition condition) {
        mConditions.all.add(condition);
        return this;
    }

    public LocalSearch or(SearchCondition condition) {
        mConditions.any.add(condition);
        return this;
    }

    public Conditions getConditions() {
        return mConditions;
    }
}
