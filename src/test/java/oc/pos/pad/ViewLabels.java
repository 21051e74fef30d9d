package oc.pos.pad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Finds views by the text a person reads on them. */
final class ViewLabels {
    private ViewLabels() {}

    /** The non-empty texts under {@code v}, in layout order. */
    static List<String> labels(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(labels(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The first view under {@code v} that reads {@code text}, or null. */
    static View labelled(View v, String text) {
        return find(v, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** The first view of {@code type} under {@code root}, depth-first, that passes {@code test}, or null. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
