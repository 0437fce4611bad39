// Replacement of the Bmob SDK (cn.bmob.v3) written for this project.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
