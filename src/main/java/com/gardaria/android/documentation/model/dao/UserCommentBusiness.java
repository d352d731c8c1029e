/*
 * Wraps the singleton UserCommentDao to read an exercise's comment, list all comments, clear the
 * table and save comments. Single lookups and single saves cast the inherited dao to
 * UserCommentDao, and bulk saves go through persistAll with CREATE.
 */
package com.gardaria.android.documentation.model.dao;

import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.dao.BaseDao;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.documentation.model.storage.UserCommentDao;

import java.util.ArrayList;
import java.util.List;

public class UserCommentBusiness extends BaseDao<UserComment> {

    public UserCommentBusiness() {
        super(UserCommentDao.getInstance());
    }

    public UserComment getCommentForExercise(Exercise e) {
        // The cast holds because the constructor always passes UserCommentDao.getInstance().
        return ((UserCommentDao) dao).getComment(e);
    }

    public void clearComments() {
        dao.clearTable();
    }

    public List<UserComment> getComments() {
        return dao.findAll();
    }

    public void saveComments(ArrayList<UserComment> comments) {
        // CREATE is taken from the dao2 BaseDao Action, not from the BaseDao this class extends.
        dao.persistAll(com.gardaria.android.core.model.dao2.BaseDao.Action.CREATE, comments);
    }

    public void saveComment(UserComment userComment) {
        ((UserCommentDao) dao).saveComment(userComment);
    }
}
