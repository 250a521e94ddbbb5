/*
 * Plain mutable holder for one custom menu row's id, title, icons, summary and checked state.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

/**
 * カスタムメニュー表示用のメニューアイテムオブジェクトのクラス
 */
public class MenuListItem {
    public int id;
    public String title;
    public int iconResId;
    public Drawable icon;
    public CharSequence summary;
    public boolean checked;
}
