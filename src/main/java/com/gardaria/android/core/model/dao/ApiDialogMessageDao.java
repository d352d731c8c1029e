/*
 * Gives callers message-level operations by casting the inherited dao to the dao2
 * ApiDialogMessageDao and calling its methods. Generic methods that are not overridden, such as
 * getById, delete and saveAll, still go through the base class's persist and persistAll calls.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.ApiDialogMessage;

import java.util.ArrayList;

/**
 * Forwards to the dao2 singleton; each cast relies on dao still being the instance set in the
 * constructor.
 */
public class ApiDialogMessageDao extends BaseDao<ApiDialogMessage> {

    public ApiDialogMessageDao() {
        super(com.gardaria.android.core.model.dao2.ApiDialogMessageDao.getInstance());
    }

    public void removeMessage(ApiDialogMessage message) {
        ((com.gardaria.android.core.model.dao2.ApiDialogMessageDao) dao).removeMessage(message);
    }

    /**
     * Only direct save calls are routed to saveMessage; the inherited saveAll calls persistAll
     * itself and never reaches this method.
     */
    @Override
    public void save(ApiDialogMessage message) {
        ((com.gardaria.android.core.model.dao2.ApiDialogMessageDao) dao).saveMessage(message);
    }

    public ArrayList<ApiDialogMessage> getMessages() {
        return ((com.gardaria.android.core.model.dao2.ApiDialogMessageDao) dao).loadMessages();
    }

    public void deleteMessages(ArrayList<ApiDialogMessage> messages) {
        ((com.gardaria.android.core.model.dao2.ApiDialogMessageDao) dao).clearMessages(messages);
    }

    public void createMessages(ArrayList<ApiDialogMessage> messages) {
        ((com.gardaria.android.core.model.dao2.ApiDialogMessageDao) dao).createMessages(messages);
    }

    /**
     * Unlike the inherited clear(), which calls clearCache, this asks dao2 to delete all messages.
     */
    public void clearMessages() {
        ((com.gardaria.android.core.model.dao2.ApiDialogMessageDao) dao).deleteAllMessages();
    }
}
