/*
 * Declares the reads and writes for chat messages, the conversation list, user groups and per-type
 * app user data, all as abstract methods. Lists and single beans come back synchronously.
 * liveDataUserList, liveDataUserReadsList and liveDataAppUserData instead return LiveData for
 * observers. Bulk inserts and updates take varargs, so one call writes any number of beans:
 * insertUserList(a, b) passes two, and insertUserList() passes an empty array. Several names are
 * overloaded, so the types and order of a caller's arguments decide which declaration is used.
 */
package com.eldenor.semiknow.db.dao;

import androidx.lifecycle.LiveData;

import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;

import java.util.List;

public interface UserDao {

    List<UserMsgBean> getUserMsgInfoByQuoteId(String uuid);

    UserMsgBean getUserMsgInfoByUuid(String uuid);

    List<UserMsgBean> getUserMsgAll();

    void updateStateUserMsg(String uuid, int status);

    void updateQuoteUserMsg(String uuid, int status);

    void updateUploadUserMsg(String uuid, int status, String path);

    void updateSortUserMsg(String uuid, String sort, int status);

    void updateSortUserMsg(String uuid, String sort, int status, String revoke);

    void updateRevokeUserMsg(String uuid, int status, String revoke);

    void updateRevokeUserMsg(String uuid, int status, String revoke, int type, String message, long time);

    LiveData<List<UserListBean>> liveDataUserList();

    List<UserListBean> getUserListForward();

    List<UserListBean> getUserListAll();

    void updateInfoUserList(String uuid, String name, String avatar);

    /**
     * The six overloads of this name differ only in their parameter types. (String, String,
     * String, long, int) takes a name, an avatar, a time and an unread count. (String, String,
     * int, String, long) takes a message, an unread count, a sort key and a time. Reordering the
     * arguments can therefore select a different overload or fail to compile.
     */
    void updateMainUserList(String uuid, String name, String avatar, long time, int unRead);

    void updateMainUserList(String uuid, String msg, int unRead, String sort, long time);

    void updateMainUserList(String uuid, String msg, int unRead, String sort, long time, int state);

    void updateMainUserList(String uuid, String msg, int unRead, String sort, long time, int state, int sys);

    void updateMainUserList(String uuid, String msg, int unRead, String sort, long time, String avatar);

    void updateMainUserList(String uuid, String name, String avatar, String reads, int pinned);

    /**
     * Takes the user id as an int, while lookups such as getUserMsgInfoByUserId take it as a
     * String. The same holds for liveDataUserReadsList, getHistoryMsgByUserId, getUserMsgByGroupId
     * and getHistoryMsgByGroupId, so callers convert the id to match each signature.
     */
    List<UserMsgBean> getUserMsgByUserId(int uuid, int receiver, String keyword, int pageCount);

    LiveData<List<UserListBean>> liveDataUserReadsList(int uuid);

    UserListBean getUserListByUserId(String uuid);

    void insertUserList(UserListBean... userListBeans);

    void insertUserMsg(UserMsgBean... userMsgBeans);

    void deleteUserListAll();

    void deleteUserListById(UserListBean userListBean);

    void deleteUserMsgById(UserMsgBean userMsgBean);

    void updateSystemUserList(String uuid, String msg, int time, int sys);

    List<UserMsgBean> getUserMsgSearchByUserId(String uuid, int receiver, List<Integer> msgType, String keyword);

    List<UserMsgBean> getHistoryMsgByUserId(int uuid, int receiver, String keyword, int pageCount, List<Integer> msgType);

    List<UserMsgBean> getImageMsgByUserId(String uuid, int current, List<Integer> msgType);

    UserMsgBean getUserMsgInfoByGroupId(String gid, int uuid);

    List<UserMsgBean> getUserMsgByGroupId(int uuid, int current, String keyword, int pageCount);

    UserMsgBean getUserMsgInfoByUserId(String uuid, int receiver);

    UserMsgBean getSearchedUserMsg(String uuid, int receiver, String uuid1);

    void deleteUserMsgByUserId(String uuid, int receiver);

    List<UserMsgBean> getImageMsgByGroupId(String gid, int current, List<Integer> msgType);

    List<UserMsgBean> getUserMsgSearchByGroupId(String gid, int current, List<Integer> msgType, String keyword);

    List<UserMsgBean> getHistoryMsgByGroupId(int gid, int current, String keyword, int pageCount, List<Integer> msgType);

    void deleteUserMsgByGroupId(String uuid, int receiver);

    void updateUserListAll(UserListBean... userListBean);

    void updateUserMsgAll(UserMsgBean... userMsgBeans);

    void deleteUserMsgAll();

    void updateNewMsgListByUserId(String uuid, String msg);

    void updateNewMsgListByUserId(String uuid, String msg, String sort, int addCount);

    void updateDraftsListByUserId(String uuid, String msg);

    void updateDraftsListByUserId(String uuid, String msg, long sort);

    /**
     * The status argument is a String here and in getPositionOfMessageGroup, whereas the message
     * update methods take status as an int.
     */
    int getPositionOfMessageSingle(String uuid, int gid, String status);

    int getPositionOfMessageGroup(String uuid, int gid, String status);

    void updatePinnedUserList(String uuid, boolean pinned);

    void updateStateUserList(String uuid, int state);

    void updateUnReadUserList(String uuid, int unRead);

    void updateRemindUserList(String uuid, int remind);

    List<UserGroupBean> getUserGroup();

    void insertUserGroup(UserGroupBean... userGroupBeans);

    UserGroupBean getUserGroupByUserId(String uuid);

    void updateUserGroupByUserId(String uuid, String newName, String otherRemark, String remark);

    /**
     * Returns a raw LiveData, so observers receive its value as an Object and must cast it
     * themselves.
     */
    LiveData liveDataAppUserData(int type);

    AppUserDataBean getAppUserData(int type);

    void updateAppUserData(int type, String material);

    void insertAppUserData(AppUserDataBean appUserDataBean);
}
