/*
 * Runs a full-screen popup where the user keys in a server IPv4 address on a custom number pad and
 * then runs a verification request against it. Each button press goes through NUMPAD_LISTENER to
 * methods that edit four per-octet strings (num1 to num4) and mirror them into four EditText
 * fields. Focus decides which octet a digit goes to. OVERWRITE makes the first digit after a focus
 * change replace the octet instead of appending to it. Submitting joins the octets into ip and
 * starts ConnectionThread, which does an HTTP GET off the UI thread, reads a JSON reply and posts
 * it back through handler to showReply. showReply reports success to the ConnEventListener or
 * shows an alert that re-enables submitting.
 */
package oc.pos.pad.popups;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;
import oc.pos.pad.Security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupManualConn extends OrderCounterPopup {
    /**
     * Display fields for the four octets; they only show num1 to num4, which hold the values
     * actually used to build the address.
     */
    private EditText text1, text2, text3, text4;
    /**
     * Must equal the ids given to text1 to text4 in numberPad, because addToString switches on
     * them and the layout rules use them as anchors.
     */
    private static final int ID1 = 101;
    private static final int ID2 = 102;
    private static final int ID3 = 103;
    private static final int ID4 = 104;
    /**
     * When true, numberPad gives every octet field a password input type, so the digits are
     * masked.
     */
    private boolean ANON = false;
    /**
     * Set when a field gains focus and cleared after the next digit, so the first digit replaces
     * the octet and later digits append.
     */
    private boolean OVERWRITE = false;
    /**
     * Connect timeout in milliseconds (10 seconds); no read timeout is set on the connection.
     */
    private static final int TIMEOUT = 10000;
    private String ip = "";
    private String num1 = "";
    private String num2 = "";
    private String num3 = "";
    private String num4 = "";
    /**
     * JSON key whose value is taken from each reply element as the server's answer.
     */
    private static final String urlHolder = "test";
    private String urlstr = "";
    private Context context;
    private OCpreferences ocprefs;
    /**
     * Static, so the most recently constructed popup's MAC is the one sent with every request and
     * shown in alerts.
     */
    private static String MAC;
    /**
     * Static submit gate shared by all instances: a submit press only starts a request while it is
     * true, and it stays false until an alert's Ok button, toggleOn or a new constructor sets it
     * back.
     */
    private static boolean toggle = true;

    /**
     * Spinner shown by submit and dismissed on the handler thread once ConnectionThread has a
     * reply.
     */
    public ProgressDialog pd;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the popup;
     * ConnectionThread relies on it to touch views from that thread.
     */
    private Handler handler;
    private ConnEventListener onConnEventListener;
    /**
     * Response stream shared by isConnected and ConnectionThread; each request overwrites it
     * before reading.
     */
    InputStream is;

    /**
     * Number pad constructor
     *
     * @param cntxt Context
     */
    public PopupManualConn(Context cntxt, String mac, int width, int height, boolean anon, boolean connected, int bgcolor, ConnEventListener numpadEventListener) {
        // Field initializers such as NUMPAD_LISTENER run right after super, so the listeners
        // already exist when numberPad attaches them below.
        super(cntxt);
        this.context = cntxt;
        this.ANON = anon;
        this.urlstr = context.getString(R.string.verifications);
        this.MAC = mac;
        // Resets the shared gate so a freshly opened popup can always submit once.
        toggle = true;
        handler = new Handler();
        // Must be created before numberPad, which reads the colour scheme from it.
        ocprefs = new OCpreferences(context);
        // The popup covers the whole screen; the pad inside it is centred at the width and height
        // passed in.
        setWidth(this.context.getResources().getDisplayMetrics().widthPixels);
        setHeight(this.context.getResources().getDisplayMetrics().heightPixels);

        setContentView(numberPad(width, height));
        // Tints the popup background with the caller's colour; the other constructor uses the
        // scheme drawable instead.
        getBackground().setColorFilter(bgcolor, PorterDuff.Mode.SRC);
        // Runs after numberPad because setString writes into the text fields it creates.
        setString(ocprefs.getIp());

        onConnEventListener = numpadEventListener;
    }

    /**
     * Same setup as the constructor above, but the background is the colour scheme's drawable for
     * index 99 rather than a caller-supplied colour.
     */
    public PopupManualConn(Context cntxt, String mac, int width, int height, boolean anon, boolean connected, ConnEventListener numpadEventListener) {
        super(cntxt);
        this.context = cntxt;
        this.ANON = anon;
        this.urlstr = context.getString(R.string.verifications);
        this.MAC = mac;
        toggle = true;
        handler = new Handler();
        ocprefs = new OCpreferences(context);
        setWidth(this.context.getResources().getDisplayMetrics().widthPixels);
        setHeight(this.context.getResources().getDisplayMetrics().heightPixels);

        setContentView(numberPad(width, height));
        COLOR_SCHEME = ocprefs.getColorScheme();
        setBackgroundDrawable(context.getResources().getDrawable(ColorSchemes.getColorScheme(COLOR_SCHEME, 99)));
        setString(ocprefs.getIp());

        onConnEventListener = numpadEventListener;
    }

    /**
     * Passes straight to the parent and builds no pad, so the text fields, handler, preferences
     * and listener stay unset on this instance.
     */
    public PopupManualConn(View v, int w, int h, boolean t, Context c) {
        super(v, w, h, t, c);
    }

    /**
     * Builds the pad layout: four octet fields in a row at the top, a 3x4 digit table below the
     * first field, a tall submit button at the right below the fourth field, and the dot button
     * under submit. Each button's id is what NUMPAD_LISTENER switches on.
     */
    private RelativeLayout numberPad(int w, int h) {
        COLOR_SCHEME = ocprefs.getColorScheme();
        RelativeLayout numpadHolder = new RelativeLayout(context);
        RelativeLayout numpad = new RelativeLayout(context);
        TableLayout nums = new TableLayout(context);

        TableRow tr = new TableRow(context);
        tr.setBaselineAligned(false);
        Button b1 = new Button(context);
        b1.setWidth(toPx(14));
        b1.setHeight(toPx(11));
        b1.setId(1);
        // Each button image is the scheme's resource for that button's index, scaled to the button
        // size, so a scheme supplies a separate image per index from 0 to 13.
        b1.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 1)), toPx(14), toPx(11), true)));
        b1.setOnClickListener(NUMPAD_LISTENER);
        tr.addView(b1);

        Button b2 = new Button(context);
        b2.setWidth(toPx(14));
        b2.setHeight(toPx(11));
        b2.setId(2);
        b2.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 2)), toPx(14), toPx(11), true)));
        b2.setOnClickListener(NUMPAD_LISTENER);
        tr.addView(b2);

        Button b3 = new Button(context);
        b3.setWidth(toPx(14));
        b3.setHeight(toPx(11));
        b3.setId(3);
        b3.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 3)), toPx(14), toPx(11), true)));
        b3.setOnClickListener(NUMPAD_LISTENER);
        tr.addView(b3);

        nums.addView(tr);

        TableRow tr1 = new TableRow(context);
        tr1.setBaselineAligned(false);
        Button b4 = new Button(context);
        b4.setWidth(toPx(14));
        b4.setHeight(toPx(11));
        b4.setId(4);
        b4.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 4)), toPx(14), toPx(11), true)));
        b4.setOnClickListener(NUMPAD_LISTENER);
        tr1.addView(b4);

        Button b5 = new Button(context);
        b5.setWidth(toPx(14));
        b5.setHeight(toPx(11));
        b5.setId(5);
        b5.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 5)), toPx(14), toPx(11), true)));
        b5.setOnClickListener(NUMPAD_LISTENER);
        tr1.addView(b5);

        Button b6 = new Button(context);
        b6.setWidth(toPx(14));
        b6.setHeight(toPx(11));
        b6.setId(6);
        b6.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 6)), toPx(14), toPx(11), true)));
        b6.setOnClickListener(NUMPAD_LISTENER);
        tr1.addView(b6);

        nums.addView(tr1);

        TableRow tr3 = new TableRow(context);
        tr3.setBaselineAligned(false);
        Button b7 = new Button(context);
        b7.setWidth(toPx(14));
        b7.setHeight(toPx(11));
        b7.setId(7);
        b7.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 7)), toPx(14), toPx(11), true)));
        b7.setOnClickListener(NUMPAD_LISTENER);
        tr3.addView(b7);

        Button b8 = new Button(context);
        b8.setWidth(toPx(14));
        b8.setHeight(toPx(11));
        b8.setId(8);
        b8.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 8)), toPx(14), toPx(11), true)));
        b8.setOnClickListener(NUMPAD_LISTENER);
        tr3.addView(b8);

        Button b9 = new Button(context);
        b9.setWidth(toPx(14));
        b9.setHeight(toPx(11));
        b9.setId(9);
        b9.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 9)), toPx(14), toPx(11), true)));
        b9.setOnClickListener(NUMPAD_LISTENER);
        tr3.addView(b9);

        nums.addView(tr3);

        TableRow tr4 = new TableRow(context);
        tr4.setBaselineAligned(false);
        Button bclear = new Button(context);
        bclear.setWidth(toPx(14));
        bclear.setHeight(toPx(11));
        // This button sits left of zero and has id 10, which NUMPAD_LISTENER maps to close().
        bclear.setId(10);
        bclear.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 10)), toPx(14), toPx(11), true)));
        bclear.setOnClickListener(NUMPAD_LISTENER);
        tr4.addView(bclear);

        Button b0 = new Button(context);
        b0.setWidth(toPx(14));
        b0.setHeight(toPx(11));
        b0.setId(0);
        b0.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 0)), toPx(14), toPx(11), true)));
        b0.setOnClickListener(NUMPAD_LISTENER);
        tr4.addView(b0);

        Button bclose = new Button(context);
        bclose.setWidth(toPx(14));
        bclose.setHeight(toPx(11));
        // This button sits right of zero and has id 11, which NUMPAD_LISTENER maps to
        // clearString().
        bclose.setId(11);
        bclose.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 11)), toPx(14), toPx(11), true)));
        bclose.setOnClickListener(NUMPAD_LISTENER);
        tr4.addView(bclose);

        nums.addView(tr4);

        nums.setGravity(4);
        Gallery.LayoutParams lparams = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        text1 = new EditText(context);
        text1.setId(101);
        text1.setOnFocusChangeListener(TEXT_BOX_LISTENER);
        text1.setLayoutParams(lparams);
        text1.setWidth(toPx(14));
        text1.setHeight(toPx(3));
        text1.setTextSize(toPx(2));
        // Masking only changes how the field displays; digits still arrive through
        // NUMPAD_LISTENER.
        if (ANON) {
            text1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        text2 = new EditText(context);
        text2.setId(102);
        text2.setOnFocusChangeListener(TEXT_BOX_LISTENER);
        text2.setLayoutParams(lparams);
        text2.setWidth(toPx(14));
        text2.setHeight(toPx(3));
        text2.setTextSize(toPx(2));
        if (ANON) {
            text2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        text3 = new EditText(context);
        text3.setId(103);
        text3.setOnFocusChangeListener(TEXT_BOX_LISTENER);
        text3.setLayoutParams(lparams);
        text3.setWidth(toPx(14));
        text3.setHeight(toPx(3));
        text3.setTextSize(toPx(2));
        if (ANON) {
            text3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        text4 = new EditText(context);
        text4.setId(104);
        text4.setOnFocusChangeListener(TEXT_BOX_LISTENER);
        text4.setLayoutParams(lparams);
        text4.setWidth(toPx(14));
        text4.setHeight(toPx(3));
        text4.setTextSize(toPx(2));
        if (ANON) {
            text4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Id 12 is what NUMPAD_LISTENER treats as submit and what rlp4 anchors the dot button
        // below.
        Button submit = new Button(context);
        submit.setWidth(toPx(20));
        submit.setHeight(toPx(33));
        submit.setId(12);
        submit.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 12)), toPx(20), toPx(33), true)));
        submit.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        submit.setOnClickListener(NUMPAD_LISTENER);

        Button dot = new Button(context);
        dot.setWidth(toPx(20));
        dot.setHeight(toPx(11));
        dot.setPadding(0, 0, 0, 0);
        dot.setTextSize(toPx(2));
        // Parses to -1, the colour int with every channel at 255, which is opaque white.
        dot.setTextColor(Integer.parseInt("-1"));
        dot.setId(13);
        dot.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ColorSchemes.getColorScheme(COLOR_SCHEME, 13)), toPx(20), toPx(11), true)));
        dot.setOnClickListener(NUMPAD_LISTENER);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(w, h);
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlptxt1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlptxt2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlptxt3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlptxt4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The digit table hangs below text1 on the left, and submit hangs below text4 on the
        // right; rlp3 centres the whole pad at the caller's w by h.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.BELOW, ID1);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp2.addRule(RelativeLayout.BELOW, ID4);
        rlp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp4.addRule(RelativeLayout.BELOW, 12);
        rlptxt1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlptxt1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Each field is placed right of the previous one by id, which is why the ids must be
        // unique within numpad.
        rlptxt2.addRule(RelativeLayout.RIGHT_OF, ID1);
        rlptxt3.addRule(RelativeLayout.RIGHT_OF, ID2);
        rlptxt4.addRule(RelativeLayout.RIGHT_OF, ID3);

        numpad.addView(text1, rlptxt1);
        numpad.addView(text2, rlptxt2);
        numpad.addView(text3, rlptxt3);
        numpad.addView(text4, rlptxt4);
        numpad.addView(nums, rlp);
        numpad.addView(submit, rlp2);
        numpad.addView(dot, rlp4);

        numpadHolder.addView(numpad, rlp3);

        return numpadHolder;
    }

    /**
     * Maps button ids to actions: 0 to 9 type that digit, 10 closes, 11 clears the focused field,
     * 12 submits, 13 moves to the next octet.
     */
    public View.OnClickListener NUMPAD_LISTENER = new View.OnClickListener() {

        public void onClick(View v) {

            int id = v.getId();

            switch (id) {
                case 0:
                    addToString("0");
                    break;
                case 1:
                    addToString("1");
                    break;
                case 2:
                    addToString("2");
                    break;
                case 3:
                    addToString("3");
                    break;
                case 4:
                    addToString("4");
                    break;
                case 5:
                    addToString("5");
                    break;
                case 6:
                    addToString("6");
                    break;
                case 7:
                    addToString("7");
                    break;
                case 8:
                    addToString("8");
                    break;
                case 9:
                    addToString("9");
                    break;
                case 10:
                    close();
                    break;
                case 11:
                    clearString();
                    break;
                // The gate is cleared after the call, so submit still sees toggle as true and
                // starts its thread, while repeat presses during the request do nothing.
                case 12:
                    if (toggle) {
                        submit();
                    }
                    toggle = false;
                    break;
                case 13:
                    moveFocus();
                    break;
            }
        }
    };

    /**
     * Selecting all and arming OVERWRITE on focus gain means the next digit replaces the
     * highlighted octet.
     */
    public View.OnFocusChangeListener TEXT_BOX_LISTENER = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ((EditText) v).selectAll();
                OVERWRITE = true;
            }
        }

    };

    /**
     * Routes a digit to whichever octet findFocus picks; when findFocus returns -10, no case
     * matches and the digit is dropped.
     */
    private void addToString(String string) {
        int i = findFocus();
        switch (i) {
            case ID1:
                if (OVERWRITE) {
                    num1 = string;
                } else {
                    num1 += string;
                }
                text1.setText(num1);
                // Clearing here means only the first digit after a focus change overwrites; for
                // example, focusing a field holding "168" and pressing 1 then 0 gives "1" and then
                // "10".
                OVERWRITE = false;
                break;

            case ID2:
                if (OVERWRITE) {
                    num2 = string;
                } else {
                    num2 += string;
                }
                text2.setText(num2);
                OVERWRITE = false;
                break;

            case ID3:
                if (OVERWRITE) {
                    num3 = string;
                } else {
                    num3 += string;
                }
                text3.setText(num3);
                OVERWRITE = false;
                break;

            case ID4:
                if (OVERWRITE) {
                    num4 = string;
                } else {
                    num4 += string;
                }
                text4.setText(num4);
                OVERWRITE = false;
                break;
        }
    }

    /**
     * Fills the four octets from a stored address, or blanks all four when it cannot.
     */
    private void setString(String string) {
        try {
            string = string.substring(7);
            String[] temp = string.split("\\.");
            num1 = temp[0];
            num2 = temp[1];
            num3 = temp[2];
            num4 = temp[3];

            text1.setText(num1);
            text2.setText(num2);
            text3.setText(num3);
            text4.setText(num4);
            // Puts focus on the first octet, which fires TEXT_BOX_LISTENER so the first digit
            // pressed replaces it.
            text1.requestFocus();

        } catch (Throwable e) {
            // Resets all four octets, including any assigned before the failure, so no partial
            // address is left.
            num1 = "";
            num2 = "";
            num3 = "";
            num4 = "";
            text1.setText(num1);
            text2.setText(num2);
            text3.setText(num3);
            text4.setText(num4);
            Log.d("Manual Conn", "Invalid Start IP: " + string);
        }
    }

    /**
     * Empties only the octet whose field has focus; the others are kept.
     */
    private void clearString() {
        if (text1.hasFocus()) {
            num1 = "";
            text1.setText(num1);
        }
        if (text2.hasFocus()) {
            num2 = "";
            text2.setText(num2);
        }
        if (text3.hasFocus()) {
            num3 = "";
            text3.setText(num3);
        }
        if (text4.hasFocus()) {
            num4 = "";
            text4.setText(num4);
        }
    }

    private void submit() {
        ip = num1 + "." + num2 + "." + num3 + "." + num4;
        // Indeterminate and not cancelable, so the user can't dismiss it; only the posted reply
        // dismisses it.
        pd = ProgressDialog.show(context, null, "Connecting", true, false);
        pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.spinner));
        // NUMPAD_LISTENER clears toggle only after this call, so this check passes whenever submit
        // was reached through a gated press.
        if (toggle) {
            new Thread(new ConnectionThread()).start();
        }

    }

    /**
     * Returns the id of the focused octet that can take a digit. A focused octet that already has
     * three digits and isn't armed for overwrite hands focus to the next field. Focusing that
     * field fires TEXT_BOX_LISTENER, which arms OVERWRITE, so the following check returns the next
     * id. For example, with "192" in text1, pressing 1 moves to text2 and replaces its value with
     * "1".
     */
    private int findFocus() {
        if (text1.hasFocus()) {
            if ((num1.length() < 3) || OVERWRITE) {
                return ID1;
            } else {
                text2.requestFocus();
            }
        }
        if (text2.hasFocus()) {
            if ((num2.length() < 3) || OVERWRITE) {
                return ID2;
            } else {
                text3.requestFocus();
            }
        }
        if (text3.hasFocus()) {
            if ((num3.length() < 3) || OVERWRITE) {
                return ID3;
            } else {
                text4.requestFocus();
            }
        }
        if (text4.hasFocus()) {
            if ((num4.length() < 3) || OVERWRITE) {
                return ID4;
            }
        }
        // Reached when the fourth octet is full and not armed, or when none of the fields has
        // focus; addToString treats this as "ignore the digit".
        return -10;
    }

    /**
     * Bound to the dot button. It advances one field and arms overwrite, and does nothing when the
     * fourth field has focus, since there is no wrap-around.
     */
    public void moveFocus() {
        if (text1.hasFocus()) {
            text2.requestFocus();
            text2.selectAll();
            OVERWRITE = true;
        } else if (text2.hasFocus()) {
            text3.requestFocus();
            text3.selectAll();
            OVERWRITE = true;

        } else if (text3.hasFocus()) {
            text4.requestFocus();
            text4.selectAll();
            OVERWRITE = true;

        }

    }

    /**
     * Runs the same verification request as ConnectionThread on the caller's thread and returns
     * the reply string instead of showing it. On any failure it returns "".
     */
    public String isConnected() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on before the request, as ConnectionThread does too.
        wifiManager.setWifiEnabled(true);
        URL url;

        try {
            // The address is the entered ip followed by the verification path resource, the
            // security key and the device MAC as query parameters.
            url = new URL("http://" + ip + urlstr + Security.getKey() + "&qxd=test&mac=" + MAC);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();

        } catch (Exception err) {
            Log.e("PMC isConnected", "Error in http connection " + err.toString());
        }

        String tempString = "";
        try {
            // Decodes the body as ISO-8859-1 and keeps a newline after each line; an empty or
            // failed read leaves tempString as "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 32);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            tempString = sb.toString();
        } catch (Exception e) {
            Log.e("PMC isConnected", "Error converting result " + e.toString());
        }

        JSONArray jArray = null;
        try{
            // An empty or non-JSON body throws here, leaving jArray null; its length() call below
            // then lands in the Throwable catch and the method returns "".
            jArray = new JSONArray(tempString);
        }catch(JSONException e){
            e.printStackTrace();
        }

        String str = "";
        try{
            // Keeps only the last element's value, so [{"test":"a"},{"test":"b"}] yields "b". An
            // empty array yields "", and an element without the key throws and returns whatever
            // was read before it.
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                str = json_data.getString(urlHolder);
            }
            return str;
        }catch(JSONException e){
            Log.e("PMC isConnected", "Error parsing data " + e.toString());
        } catch (Throwable e) {
            Log.e("PMC isConnected", "Other Error parsing data " + e.toString());
        }
        return str;

    }

    /**
     * Background worker started by submit. It performs the request, extracts the reply and hands
     * it to the thread that owns handler.
     */
    private class ConnectionThread implements Runnable {

        public ConnectionThread() {
        }

        /**
         * The request and body reading mirror isConnected; the difference is the fallback key and
         * the posting of the result.
         */
        public void run() {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            URL url;

            try {
                url = new URL("http://" + ip + urlstr + Security.getKey() + "&qxd=test&mac=" + MAC);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setRequestMethod("GET");
                is = conn.getInputStream();

            } catch (Exception err) {
                Log.e("PMC ConnectionThread", "Error in http connection " + err.toString());
            }

            String tempString = "";
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 32);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                tempString = sb.toString();
            } catch (Exception e) {
                Log.e("PMC ConnectionThread", "Error converting result " + e.toString());
            }

            JSONArray jArray = null;
            try {
                // A failed read leaves tempString as "" and jArray null. The null array makes the
                // loops below throw, which ends up in the Throwable catch with responce still "".
                jArray = new JSONArray(tempString);
            } catch (JSONException e) {
                Log.d("Here ", tempString);
            } catch (Throwable e) {
                Log.d("Here ", tempString);
            }

            // Reply text passed to showReply; it stays "" when nothing could be parsed, which
            // showReply reports as a connection error.
            String responce = "";
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    responce = json_data.getString(urlHolder);
                }
            } catch (JSONException e) {
                Log.e("PMC ConnectionThread", "Error parsing data " + e.toString());
                // When an element lacks the "test" key, the whole array is read again under
                // "badkey", again keeping the last element's value.
                try {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        responce = json_data.getString("badkey");
                    }
                } catch (JSONException f) {
                    Log.e("PMC ConnectionThread", "Error parsing bad key data " + f.toString());
                }

            } catch (Throwable e) {
                Log.e("PMC ConnectionThread", "Other Error parsing data " + e.toString());
            }

            // Copied into a final local so the posted Runnable can capture it.
            final String result = responce;
            // Views may only be touched on their own thread, so the dismissal and alerts run
            // through handler instead of on this worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    showReply(result);
                }
            });
        }
    }

    /**
     * Dispatches on the reply text. Each branch except success shows an alert whose Ok button sets
     * toggle back, so a new submit becomes possible.
     */
    public void showReply(String temp) {
        // A success reply is colon-separated: "success:30:abc" gives number 30 and text "abc" to
        // the listener. The second part must parse as an int and a third part must exist.
        if (temp.contains("success:")) {
            String[] timer = temp.split(":");
            onConnEventListener.ConnEvent(ip, Integer.parseInt(timer[1]), timer[2]);
            // Closing is posted rather than called directly, so the popup closes after the
            // listener callback and the current dispatch finish.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        } else if ("not allowed".equals(temp)) {
            // Both this reply and "new" show the device MAC so it can be activated on the point of
            // sale; they differ only in the alert title.
            new AlertDialog.Builder(context).setMessage("Please Activate This Device On the Point of Sale. Your Mac Address is: " + (MAC))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggle = true;
                        }
                    }).show();
        } else if ("new".equals(temp)) {
            new AlertDialog.Builder(context).setTitle("New Device Detected").setMessage("Please Activate This Device On the Point of Sale. Your Mac Address is: " + (MAC))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggle = true;
                        }
                    }).show();
        } else if ("invalid mac".equals(temp)) {
            new AlertDialog.Builder(context).setTitle("Invalid Mac Address").setMessage("This Device Is Not Supported")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggle = true;
                        }
                    }).show();
        } else if (temp.contains("Bad Key:")) {
            // This check must come before the plain "Bad Key" check below, which would also match;
            // for example, "Bad Key:2.1" shows the title "Running Version 2.1".
            String[] t = temp.split(":");
            new AlertDialog.Builder(context).setTitle("Running Version " + t[1]).setMessage("Please Update the Program")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggle = true;
                        }
                    }).show();
        } else if (temp.contains("Bad Key")) {
            // Covers "Bad Key" replies without a colon suffix, such as a bare "Bad Key".
            new AlertDialog.Builder(context).setTitle("Invalid Time").setMessage("Please make sure the date and time is correct on this device and your main terminal")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggle = true;
                        }
                    }).show();
        } else {
            // Catches every other reply, including the empty string left by a failed connection or
            // parse, and appends the raw reply to the message.
            new AlertDialog.Builder(context).setTitle("Connection Error").setMessage("Cannot connect to ip address " + ip + "   " + temp)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggle = true;
                        }
                    }).show();
        }

    }

    /**
     * Lets callers reopen the submit gate without going through an alert, for example after a
     * success, which leaves toggle false.
     */
    public void toggleOn() {
        toggle = true;
    }

    /**
     * Callback for a successful verification: it receives the dotted address, the integer from the
     * reply's second field and the text from its third.
     */
    public interface ConnEventListener {
        void ConnEvent(String ip, int number, String text);
    }
}
