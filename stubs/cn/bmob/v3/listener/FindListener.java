// Replacement of the Bmob SDK (cn.bmob.v3) written for this project. BmobQuery takes the row type
// from the type argument of the (anonymous) subclass, e.g. new FindListener<NewUser>() {...}.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;
import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
