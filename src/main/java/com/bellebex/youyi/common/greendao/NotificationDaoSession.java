/*
 * Gives access to NotificationBeanDao within one session. The session copies the DaoConfig from
 * the master's map, sets its identity scope and builds the DAO on that copy, so sessions do not
 * share cached entities. Calling clear empties only the cache of this session.
 */
package com.bellebex.youyi.common.greendao;

import com.bellebex.youyi.common.bean.NotificationBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationDaoSession extends AbstractDaoSession {

    private final DaoConfig notificationBeanDaoConfig;

    private final NotificationBeanDao notificationBeanDao;

    public NotificationDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clones the config so that each session's identity scope stays separate; it needs the
        // master to have registered NotificationBeanDao first.
        notificationBeanDaoConfig = daoConfigMap.get(NotificationBeanDao.class).clone();
        notificationBeanDaoConfig.initIdentityScope(type);

        notificationBeanDao = new NotificationBeanDao(notificationBeanDaoConfig, this);

        registerDao(NotificationBean.class, notificationBeanDao);
    }

    public void clear() {
        // Drops cached entities, so later loads in this session build new objects from the
        // database.
        notificationBeanDaoConfig.clearIdentityScope();
    }

    public NotificationBeanDao getNotificationBeanDao() {
        return notificationBeanDao;
    }

}
