// Replacement of the Bmob SDK (cn.bmob.v3) written for this project.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    /** For BmobObject.save the result is the new objectId. */
    public abstract void done(T result, BmobException e);
}
