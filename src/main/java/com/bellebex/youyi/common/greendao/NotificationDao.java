/*
 * Reads and writes push notices through a DAO session that is opened lazily on the app's
 * "notification.db" database. Every public method goes through dao(), so the database is opened on
 * the first call and the same session serves all later ones.
 */
package com.bellebex.youyi.common.greendao;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.NotificationBean;

import java.util.List;

/**
 * The stored push notices, in the database "notification.db".
 */
public class NotificationDao {
    private static NotificationDaoSession session;

    /**
     * Synchronized so that two threads calling at once cannot each open the database and build a
     * second session.
     */
    private static synchronized NotificationBeanDao dao() {
        if (session == null) {
            NotificationDaoMaster.NotificationOpenHelper helper =
                    new NotificationDaoMaster.NotificationOpenHelper(ChanJetApplication.getInstance(), "notification.db", null) {
                    };
            session = new NotificationDaoMaster(helper.getWritableDb()).newSession();
        }
        return session.getNotificationBeanDao();
    }

    public static void insert(NotificationBean notification) {
        dao().insert(notification);
    }

    /**
     * The notices pushed to the merchant (its number is the push alias), newest first.
     */
    public static List<NotificationBean> queryByMerchantNo(String merchantNo) {
        // Matches notices whose pushAlias equals merchantNo and returns them with the highest id
        // first.
        return dao().queryBuilder()
                .where(NotificationBeanDao.Properties.pushAlias.eq(merchantNo))
                .orderDesc(NotificationBeanDao.Properties.id)
                .list();
    }

    public static void update(NotificationBean notification) {
        dao().update(notification);
    }

    public static void updateAll(List<NotificationBean> notifications) {
        // Writes all the given notices in one transaction rather than making one update call for
        // each.
        dao().updateInTx(notifications);
    }
}
