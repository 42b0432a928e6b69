package android.databinding;

import android.view.View;

import com.talrivex.magnifier.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Maps the app's data-bound layouts to their binding classes, the part the data binding compiler
 * generates for an app (DataBindingUtil creates it with {@code new DataBinderMapper()}). A binding
 * is made by the class's own static {@code bind(View, DataBindingComponent)}, looked up by name so
 * that this mapper does not need every binding class on the compile path.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    private static final String PACKAGE = "com.talrivex.magnifier.databinding.";

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        String name = bindingClassName(layoutId);
        if (name == null) {
            return null;
        }
        try {
            Method bind = Class.forName(PACKAGE + name).getMethod("bind", View.class, DataBindingComponent.class);
            return (ViewDataBinding) bind.invoke(null, view, bindingComponent);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding class " + name, e);
        }
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // None of the app's bound layouts has a <merge> root, so there is no multi-root binding.
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if ("layout/activity_profile_0".equals(tag)) {
            return R.layout.activity_profile;
        } else if ("layout/fragment_account_0".equals(tag)) {
            return R.layout.fragment_account;
        } else if ("layout/activity_balance_0".equals(tag)) {
            return R.layout.activity_balance;
        } else if ("layout/activity_auth_identity_0".equals(tag)) {
            return R.layout.activity_auth_identity;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static String bindingClassName(int layoutId) {
        if (layoutId == R.layout.activity_profile) {
            return "ActivityProfileBinding";
        } else if (layoutId == R.layout.fragment_account) {
            return "FragmentAccountBinding";
        } else if (layoutId == R.layout.activity_balance) {
            return "ActivityBalanceBinding";
        } else if (layoutId == R.layout.activity_auth_identity) {
            return "ActivityAuthIdentityBinding";
        }
        return null;
    }

    private static class InnerBrLookup {
        // Indexed by the ids in com.talrivex.magnifier.BR.
        static final String[] sKeys = new String[]{"_all", "clickhandler", "handler", "viewmodel"};
    }
}
