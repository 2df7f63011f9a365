/*
 * Looks up Android resource ids by name at runtime, resolving each name with
 * Resources.getIdentifier against the package name of a Context. Each resource type has a pair of
 * methods: one takes an explicit Context, and the other uses the application context of the
 * activity that the ActivityManager singleton reports as current, so that activity must exist at
 * call time. Two reflective helpers read the generated R.styleable class to fetch a styleable
 * array or one attribute index. Both return null or 0 when nothing matches or reflection fails.
 */
package com.xd.sdk.ui;

import android.content.Context;

import com.xd.sdk.ActivityManager;

import java.lang.reflect.Field;

/**
 * 用户获取资源Id的工具类
 *
 */
public final class Res {

    /**
     * The application context comes from the current activity, so a null current activity throws
     * here; every no-Context overload below works the same way.
     */
    public static int anim(String animNameInLowerCase) {
        return anim(ActivityManager.getInstance().currentActivity().getApplicationContext(), animNameInLowerCase);
    }

    /**
     * getIdentifier returns 0 rather than throwing when no anim of that name exists in the
     * context's package, so callers must treat 0 as not found.
     */
    public static int anim(Context ctx, String animNameInLowerCase) {
        return ctx.getResources().getIdentifier(animNameInLowerCase, "anim", ctx.getPackageName());
    }

    public static int attr(String attrNameInLowerCase) {
        return attr(ActivityManager.getInstance().currentActivity().getApplicationContext(), attrNameInLowerCase);
    }

    /**
     * The name is searched only in the context's own package, so framework attributes under the
     * android package are not found this way.
     */
    public static int attr(Context ctx, String attrNameInLowerCase) {
        return ctx.getResources().getIdentifier(attrNameInLowerCase, "attr", ctx.getPackageName());
    }

    public static int color(String colorNameInLowerCase) {
        return color(ActivityManager.getInstance().currentActivity().getApplicationContext(), colorNameInLowerCase);
    }

    public static int color(Context ctx, String colorNameInLowerCase) {
        return ctx.getResources().getIdentifier(colorNameInLowerCase, "color", ctx.getPackageName());
    }

    public static int dimen(String dimenNameInLowerCase) {
        return dimen(ActivityManager.getInstance().currentActivity().getApplicationContext(), dimenNameInLowerCase);
    }

    /**
     * Returns the resource id, not a pixel size; callers still pass it to Resources to get the
     * dimension value.
     */
    public static int dimen(Context ctx, String dimenNameInLowerCase) {
        return ctx.getResources().getIdentifier(dimenNameInLowerCase, "dimen", ctx.getPackageName());
    }

    public static int drawable(String dwNameInLowerCase) {
        return drawable(ActivityManager.getInstance().currentActivity().getApplicationContext(), dwNameInLowerCase);
    }

    public static int drawable(Context ctx, String dwNameInLowerCase) {
        return ctx.getResources().getIdentifier(dwNameInLowerCase, "drawable", ctx.getPackageName());
    }

    public static int id(String idNameInLowerCase) {
        return id(ActivityManager.getInstance().currentActivity().getApplicationContext(), idNameInLowerCase);
    }

    public static int id(Context ctx, String idNameInLowerCase) {
        return ctx.getResources().getIdentifier(idNameInLowerCase, "id", ctx.getPackageName());
    }

    public static int layout(String layoutNameInLowerCase) {
        return layout(ActivityManager.getInstance().currentActivity().getApplicationContext(), layoutNameInLowerCase);
    }

    public static int layout(Context ctx, String layoutNameInLowerCase) {
        return ctx.getResources().getIdentifier(layoutNameInLowerCase, "layout", ctx.getPackageName());
    }

    public static int menu(String menuNameInLowerCase) {
        return menu(ActivityManager.getInstance().currentActivity().getApplicationContext(), menuNameInLowerCase);
    }

    public static int menu(Context ctx, String menuNameInLowerCase) {
        return ctx.getResources().getIdentifier(menuNameInLowerCase, "menu", ctx.getPackageName());
    }

    public static int string(String stringNameInLowerCase) {
        return string(ActivityManager.getInstance().currentActivity().getApplicationContext(), stringNameInLowerCase);
    }

    public static int string(Context ctx, String stringNameInLowerCase) {
        return ctx.getResources().getIdentifier(stringNameInLowerCase, "string", ctx.getPackageName());
    }

    public static int style(String styleNameInLowerCase) {
        return style(ActivityManager.getInstance().currentActivity().getApplicationContext(), styleNameInLowerCase);
    }

    public static int style(Context ctx, String styleNameInLowerCase) {
        return ctx.getResources().getIdentifier(styleNameInLowerCase, "style", ctx.getPackageName());
    }

    /**
     * Finds the styleable int[] by exact, case-sensitive field name, e.g. "XDView" yields the
     * array generated for that declare-styleable; null when no field matches.
     */
    public static int[] styleables(Context ctx, String styleNameInLowerCase) {
        try {
            // R$styleable is the binary name of the nested class R.styleable; Class.forName needs
            // the dollar sign, not a dot.
            Class styleCls = Class.forName(ctx.getPackageName() + ".R$styleable");
            Field[] fields = styleCls.getFields();
            for (Field field : fields) {
                if (field.getName().equals(styleNameInLowerCase)) {
                    // The null receiver works because generated R fields are static.
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as the R class not being under the context's package name, is only
            // printed and falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the generated index field name styleName_itemName, so styleName "XDView" and itemName
     * "textColor" look up XDView_textColor. The result is 0 when no field matches or reflection
     * fails.
     */
    public static int getStyleableFieldId(Context ctx, String styleName, String itemName) {
        int anim = 0;
        String r = ctx.getPackageName() + ".R";
        String stylePlusItem = styleName + "_" + itemName;
        try {
            Class clazz = Class.forName(r);
            // Unlike styleables, this loads R itself and scans its public member classes for the
            // one whose simple name is styleable.
            Class<?>[] declaredClasses = clazz.getClasses();
            for (Class cls : declaredClasses) {
                if (cls.getSimpleName().equals("styleable")) {
                    Field[] fields = cls.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(stylePlusItem)) {
                            anim = (Integer) field.get(null);
                            // The break leaves only the field loop; the outer loop keeps scanning,
                            // but nested class names are unique, so no second match can overwrite
                            // the value.
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return anim;
    }

}
