/*
 * Wraps the application's greenDAO session in one lazily created instance that reads and writes
 * user-info rows and push-message rows. The constructor captures both DAOs once, so
 * LWYApplication's DaoSession must exist before the first getInstance call. A user row is inserted
 * only when no row with that userId exists yet. Push messages are stored with insertOrReplace,
 * read back filtered by MsgKey (and Status for the unread query) newest first, and written back
 * with update when their state changes.
 */
package com.talnotra.liwuyue.util;

import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.liwuyue.LWYApplication;
import com.talnotra.liwuyue.dao.DaoSession;
import com.talnotra.liwuyue.dao.PushMessage;
import com.talnotra.liwuyue.dao.PushMessageDao;
import com.talnotra.liwuyue.dao.RCUserInfo;
import com.talnotra.liwuyue.dao.RCUserInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBUtil {
    private static DBUtil mInstance;
    private DaoSession mDaoSession;
    private RCUserInfoDao mRcUserInfoDao;
    private PushMessageDao mPushMessageDao;
    private static final String TAG = DBUtil.class.getSimpleName();

    /**
     * Every method below works through the DAOs fetched here; they are never refreshed, so a
     * session replaced later in LWYApplication is not seen.
     */
    private DBUtil() {
        mDaoSession = LWYApplication.getDaoSession();
        mRcUserInfoDao = mDaoSession.getRCUserInfoDao();
        mPushMessageDao = mDaoSession.getPushMessageDao();
    }

    /**
     * The first call creates the instance and later calls return that same one.
     */
    public static DBUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DBUtil();
        }
        return mInstance;
    }

    /**
     * 插入RCUserInfo表数据（仅当该userId尚无记录时插入）
     */
    public void insertRcUserInfo(RCUserInfo rCUserInfo) {
        // The class lock keeps the count query and the insert together as one step for concurrent
        // callers of this method, so two of them can't both see zero rows for one userId and both
        // insert.
        synchronized (DBUtil.class) {
            QueryBuilder<RCUserInfo> queryBuilder = mRcUserInfoDao.queryBuilder();
            List<RCUserInfo> list = queryBuilder.where(RCUserInfoDao.Properties.UserId.eq(rCUserInfo.getUserId())).list();
            LogUtils.d(TAG, "userId=" + rCUserInfo.getUserId() + "的记录数为：" + list.size());
            // An existing row for this userId is left as it is, so newer details for a known user
            // are not written by this method.
            if (list == null || list.isEmpty()) {
                mRcUserInfoDao.insertOrReplace(rCUserInfo);
                LogUtils.d(TAG, "insertRcUserInfo方法执行，插入新数据userId=" + rCUserInfo.getUserId());
            }
        }
    }

    /**
     * 从RCUserInfo表获取userId对应的用户信息
     */
    public RCUserInfo queryUserInfoFromRcUserInfo(String userId) {
        QueryBuilder<RCUserInfo> queryBuilder = mRcUserInfoDao.queryBuilder();
        LogUtils.d(TAG, "userId=" + userId + "的记录数为：" + queryBuilder.where(RCUserInfoDao.Properties.UserId.eq(userId)).list().size());
        // unique() gives null when no row matches and throws if more than one does.
        RCUserInfo rcUserInfo = queryBuilder.where(RCUserInfoDao.Properties.UserId.eq(userId)).unique();
        if (rcUserInfo != null) {
            return rcUserInfo;
        }
        return null;
    }

    /**
     * 插入未读消息记录
     */
    public void insertPushMessage(PushMessage unreadMsg){
        // A null message is ignored; otherwise a stored row with the same key is replaced.
        if(unreadMsg != null){
            mPushMessageDao.insertOrReplace(unreadMsg);
        }
    }

    /**
     * 查询指定类型的未读消息，按接收时间倒序
     */
    public List<PushMessage> queryUnreadNum(String type) {
        // Both conditions must hold; Status "0" is the value this query treats as unread, so an
        // empty list means no unread messages of that type.
        List<PushMessage> list = mPushMessageDao.queryBuilder()
                .where(PushMessageDao.Properties.MsgKey.eq(type), PushMessageDao.Properties.Status.eq("0")).orderDesc(PushMessageDao.Properties.ReceiveTime).list();
        return list;
    }

    /**
     * 分页查询系统消息，每页10条
     */
    public List<PushMessage> querySystemMsgs(int curOffset) {
        QueryBuilder<PushMessage> qb = mPushMessageDao.queryBuilder();
        qb.where(PushMessageDao.Properties.MsgKey.eq("SYS"));
        qb.orderDesc(PushMessageDao.Properties.ReceiveTime);
        // The offset counts rows, not pages: offset 20 returns the 21st to 30th newest SYS
        // messages, and a result shorter than 10 means no further rows.
        qb.limit(10).offset(curOffset);
        return qb.list();
    }

    /**
     * 更新未读消息为已读消息
     */
    public void updateUnreadMsg(PushMessage pushMessage){
        // update matches the row by the entity's key, so the new status must already be set on the
        // object passed in.
        mPushMessageDao.update(pushMessage);
    }
}
