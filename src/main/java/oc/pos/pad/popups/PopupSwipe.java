/*
 * Shows a full-screen popup that gets a gift card or credit card number, either by waiting for a
 * swipe or scan or through a manual-entry form, and passes the result to a CardEventListener. Each
 * constructor fixes the mode in TYPE, and CardSwipe or CardManual then builds the panel for that
 * mode inside the caller's numpadHolder layout. CLICK_LISTENER moves between the two panels by the
 * id of the clicked button. On manual submit, a gift card number goes straight to the listener.
 * Credit card fields are wrapped in an XML request, sent on a worker thread, and the gateway's
 * reply is handed back on the UI thread. In the credit modes, a Bluetooth reader (swiper 1) is
 * prepared when the popup is built, and a shuttle reader (swiper 2) is stopped when it is
 * dismissed.
 */
package oc.pos.pad.popups;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;
import com.google.zxing.integration.android.IntentIntegrator;
import oc.pos.pad.connecters.soap.mercuryXmlHandler;
import oc.pos.pad.connecters.soap.xmlConnecter;
import oc.pos.pad.services.CreditService;
import oc.pos.pad.services.loadKiosk;

public class PopupSwipe extends OrderCounterPopup {
    /**
     * Mode set by the constructor: GIFTCARD, CREDITCARD or KIOSK_CREDITCARD. It decides the header
     * text, which buttons and form fields are built, and how a manual submit is handled.
     */
    private int TYPE;
    /**
     * HEIGHT and WIDTH keep the panel size, so the click handler can rebuild either panel at the
     * size the caller first asked for.
     */
    private int HEIGHT;
    private int WIDTH;
    /**
     * Set only by the two credit constructors and null in gift card mode, which is why dismiss
     * checks TYPE before calling it.
     */
    private CreditService credit;
    /**
     * Reader kind. 1 makes the constructor prepare Bluetooth swiping, and 2 makes dismiss stop
     * shuttle swiping. It stays 0 in gift card mode.
     */
    private int card_reader=0;
    public static final int GIFTCARD = 1;
    public static final int CREDITCARD = 2;
    public static final int KIOSK_CREDITCARD = 3;
    /**
     * The caller's layout. Both panel builders add their panel to it and return it, so it is what
     * setContentView receives.
     */
    private RelativeLayout numpadHolder;
    protected Typeface WALKWAY;
    private CardEventListener onCardEventListener;
    /**
     * Set only by the kiosk constructor. CardSwipe reads the arrow image and the cancel button
     * picture from it in that mode.
     */
    private loadKiosk kiosk;
    /**
     * Total passed in by the caller. It is sent as the amount in the manual credit card request.
     */
    private double AMOUNT=0.00;

    /**
     * Builds no content and sets no listener, and TYPE stays 0, so the other constructors are the
     * ones that produce a usable popup.
     */
    public PopupSwipe(Context c) {
        super(c);
    }

    /**
     * Gift card mode: no CreditService and no reader. Manual entry shows only the card number
     * field.
     */
    public PopupSwipe(Context cntxt, int width, int height, RelativeLayout rl, PopupSwipe.CardEventListener cardEventListener,double total){
        super(rl, width, height, true, cntxt);
        numpadHolder = rl;
        TYPE=GIFTCARD;
        AMOUNT=total;
        HEIGHT=height;
        WIDTH=width;
        COLOR_SCHEME = new OCpreferences(cntxt).getColorScheme();
        WALKWAY = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Walkway UltraBold.ttf");
        this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
        setContentView(CardSwipe(width, height));
        // The listener is assigned after the view is built, which is early enough because it is
        // only called from click handling that happens later.
        onCardEventListener = cardEventListener;
    }

    /**
     * Credit card mode. credit is assigned before the reader switch because the Bluetooth branch
     * calls it straight away.
     */
    public PopupSwipe(Context cntxt, int width, int height, RelativeLayout rl, PopupSwipe.CardEventListener cardEventListener,int swiper,CreditService cs,double total){
        super(rl, width, height, true, cntxt);
        numpadHolder = rl;
        TYPE=CREDITCARD;
        AMOUNT=total;
        HEIGHT=height;
        WIDTH=width;
        credit = cs;
        card_reader = swiper;

        // Only swiper 1 needs setup here. Any other value leaves the reader untouched, and only 2
        // gets teardown in dismiss.
        switch (swiper){
            case 1: // bluetooth swiper
                credit.prepBluetoothSwipe(context);
                break;
            default:
                break;
        }
        COLOR_SCHEME = new OCpreferences(cntxt).getColorScheme();
        WALKWAY = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Walkway UltraBold.ttf");
        // The popup window covers the whole display, while the width and height arguments size
        // only the centered panel inside it.
        this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
        setContentView(CardSwipe(width, height));
        onCardEventListener = cardEventListener;
    }

    /**
     * Kiosk credit mode: the same reader handling as the credit constructor, plus the loadKiosk
     * source for the kiosk images.
     */
    public PopupSwipe(Context cntxt, int width, int height, RelativeLayout rl, PopupSwipe.CardEventListener cardEventListener,int swiper,CreditService cs,double total, loadKiosk k){
        super(rl, width, height, true, cntxt);
        numpadHolder = rl;
        TYPE=KIOSK_CREDITCARD;
        kiosk = k;
        AMOUNT=total;
        HEIGHT=height;
        WIDTH=width;
        credit = cs;
        card_reader= swiper;

        switch (swiper){
            case 1: // bluetooth swiper
                credit.prepBluetoothSwipe(context);
                break;
            default:
                break;
        }
        COLOR_SCHEME = new OCpreferences(cntxt).getColorScheme();
        WALKWAY = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Walkway UltraBold.ttf");
        this.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        this.setHeight(context.getResources().getDisplayMetrics().heightPixels);
        setContentView(CardSwipe(width, height));
        onCardEventListener = cardEventListener;
    }

    @Override
    public void dismiss(){
        // Only the credit modes have a CreditService, so gift card popups skip the reader teardown
        // and go straight to the normal dismiss.
        if(TYPE==KIOSK_CREDITCARD||TYPE==CREDITCARD){
            if(card_reader==2){ // shuttle swiper
                credit.stopShuttleSwipe();
            }
        }
        super.dismiss();
    }

    /**
     * Builds the waiting panel: a header, an image row anchored below the header, and a row of
     * buttons below the image. The buttons depend on TYPE: Cancel always, Manual Entry in gift
     * card and credit modes, and Scan Barcode in gift card mode only.
     */
    private RelativeLayout CardSwipe(int w, int h){
        RelativeLayout numpad = new RelativeLayout(context);
        numpad.setId(R.id.numpad);
        numpad.setBackgroundResource(getColorScheme(100));

        TextView header = new TextView(context);
        // All three mode constructors set one of the listed types, so the default text is only a
        // fallback.
        switch (TYPE){
            case GIFTCARD:
                header.setText("PLEASE CHOOSE MANUAL ENTRY OR SCAN GIFTCARD");
                break;
            case CREDITCARD:
                header.setText("PLEASE SWIPE CREDIT CARD");
                break;
            case KIOSK_CREDITCARD:
                header.setText("PLEASE INSERT GIRDER");
                break;
            default:
                header.setText("PLEASE SWIPE CARD");
                break;
        }

        // Id 1000 is the anchor the image uses in its BELOW rule.
        header.setId(1000);
        header.setTextColor(getColorScheme(-1));
        header.setTextSize(toPx(3f));
        header.setTypeface(WALKWAY);
        RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp0.setMargins(toPx(4f), toPx(4f),toPx(4f),toPx(4f));
        numpad.addView(header, rlp0);

        Button b1 = new Button(context);
        // Id 1 makes the click handler treat this button as cancel, whichever branch below styles
        // it.
        b1.setId(1);
        if(TYPE!=KIOSK_CREDITCARD) {
            // The pivot is half the image's side, so the image spins about its own center. It
            // turns once every 2000 ms and repeats with no end.
            RotateAnimation anim = new RotateAnimation(0f, 360f, toPx(15f) / 2, toPx(15f) / 2);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(2000);

            ImageView img = new ImageView(context);
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.spin);
            Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp,toPx(15f),toPx(15f), true);
            img.setBackgroundDrawable(new BitmapDrawable(context.getResources(),resizedbitmap));
            img.startAnimation(anim);
            // Id 5 is the anchor for the button row, which uses BELOW 5.
            img.setId(5);
            RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp5.addRule(RelativeLayout.BELOW, 1000);
            rlp5.setMargins(toPx(4f), toPx(4f), toPx(4f), toPx(4f));
            numpad.addView(img, rlp5);

            b1.setWidth(toPx(14f));
            b1.setHeight(toPx(11f));
            b1.setText("Cancel");
            b1.setTypeface(WALKWAY);
            b1.setBackgroundResource(R.layout.rounded_button);
            b1.getBackground().setColorFilter(-290236910, PorterDuff.Mode.MULTIPLY);
            b1.setTextColor(getColorScheme(-2));
            b1.setTextSize(toPx(1.9f));
        }
        else{
            // The kiosk arrow path comes from the kiosk map key "checkout_arrow_img", resolved
            // against the external storage root. If decoding returns null, the ImageView keeps no
            // picture but still anchors the buttons.
            HashMap<String,String> arrow = kiosk.getCheckoutArrow();
            ImageView img = new ImageView(context);
            Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+arrow.get("checkout_arrow_img"));
            if(bmp!=null) {
                Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, toPx(40f), toPx(40f), true);
                img.setBackgroundDrawable(new BitmapDrawable(context.getResources(), resizedbitmap));
            }
            img.setId(5);
            RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp5.addRule(RelativeLayout.BELOW, 1000);
            rlp5.setMargins(toPx(4f), toPx(4f), toPx(4f), toPx(4f));
            numpad.addView(img, rlp5);

            // The kiosk cancel button is larger, and its picture comes from the app's own external
            // Pictures directory, not from the storage root the arrow uses.
            b1.setWidth(toPx(20f));
            b1.setHeight(toPx(16f));
            // Without a readable cancel picture the button shows the word Cancel instead.
            Bitmap cancel = BitmapFactory.decodeFile(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + kiosk.getCancelButton());
            if(cancel!=null) {
                b1.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(cancel, toPx(20),toPx(16),true)));
            } else {
                b1.setText("Cancel");
                b1.setBackgroundResource(R.layout.rounded_button);
            }
        }
        // Every button on both panels shares CLICK_LISTENER, which tells them apart only by view
        // id.
        b1.setOnClickListener(CLICK_LISTENER);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.BELOW, 5);
        rlp.setMargins(toPx(4f), toPx(4f),toPx(4f),toPx(4f));
        numpad.addView(b1, rlp);

        // Kiosk mode offers no Manual Entry, so the kiosk panel has only the cancel button.
        if(TYPE!=KIOSK_CREDITCARD) {
            Button b2 = new Button(context);
            b2.setWidth(toPx(14f));
            b2.setHeight(toPx(11f));
            b2.setId(2);
            b2.setText("Manual Entry");
            b2.setTypeface(WALKWAY);
            b2.setBackgroundResource(R.layout.rounded_button);
            b2.getBackground().setColorFilter(-290236910, PorterDuff.Mode.MULTIPLY);
            b2.setTextColor(getColorScheme(-2));
            b2.setTextSize(toPx(1.9f));
            b2.setOnClickListener(CLICK_LISTENER);
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp2.addRule(RelativeLayout.BELOW, 5);
            rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp2.setMargins(toPx(4f), toPx(4f), toPx(4f), toPx(4f));
            numpad.addView(b2, rlp2);
        }
        // Scanning is offered only for gift cards. The result of the scan comes back through the
        // hosting Activity, not through this popup.
        if(TYPE==GIFTCARD) {
            Button b3 = new Button(context);
            b3.setWidth(toPx(14f));
            b3.setHeight(toPx(11f));
            b3.setId(3);
            b3.setText("Scan Barcode");
            b3.setTypeface(WALKWAY);
            b3.setBackgroundResource(R.layout.rounded_button);
            b3.setTextColor(getColorScheme(-2));
            b3.setTextSize(toPx(1.9f));

            // Without an autofocus camera, the button is still shown but gets no click listener
            // and a different tint, so tapping it does nothing.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                b3.setOnClickListener(CLICK_LISTENER);
                b3.getBackground().setColorFilter(-290236910, PorterDuff.Mode.MULTIPLY);
            }
            else
                b3.getBackground().setColorFilter(-291923559, PorterDuff.Mode.MULTIPLY);
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp3.addRule(RelativeLayout.BELOW, 5);
            rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp3.setMargins(toPx(4f), toPx(4f), toPx(4f), toPx(4f));
            numpad.addView(b3, rlp3);
        }

        // The panel is w by h and centered in the holder. The holder itself is returned, so the
        // whole holder becomes the popup's content.
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(w, h);
        rlp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        numpadHolder.addView(numpad, rlp4);

        return numpadHolder;
    }

    /**
     * Builds the manual-entry form. The card number field is always present. Expiry, name and
     * zipcode fields are added in the credit modes. Back and Submit sit at the bottom right.
     */
    private RelativeLayout CardManual(int w, int h){
        RelativeLayout numpad = new RelativeLayout(context);
        numpad.setId(R.id.numpad);
        numpad.setBackgroundResource(getColorScheme(100));

        TextView header = new TextView(context);
        header.setText("MANUAL ENTRY");
        header.setId(1000);
        header.setTextColor(getColorScheme(-1));
        header.setTextSize(toPx(3f));
        header.setTypeface(WALKWAY);
        RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp0.setMargins(toPx(4f), toPx(4f),toPx(4f),toPx(4f));
        numpad.addView(header, rlp0);

        Button b1 = new Button(context);
        b1.setWidth(toPx(14f));
        b1.setHeight(toPx(11f));
        // Id 4 routes to "back", which rebuilds the swipe panel. Submit's LEFT_OF 4 rule places it
        // just left of this button.
        b1.setId(4);
        b1.setText("Back");
        b1.setTypeface(WALKWAY);
        b1.setBackgroundResource(R.layout.rounded_button);
        b1.getBackground().setColorFilter(-290236910, PorterDuff.Mode.MULTIPLY);
        b1.setTextColor(getColorScheme(-2));
        b1.setOnClickListener(CLICK_LISTENER);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.setMargins(0, 0, toPx(4f), toPx(4f));
        numpad.addView(b1, rlp);

        Button b2 = new Button(context);
        b2.setWidth(toPx(14f));
        b2.setHeight(toPx(11f));
        // Id 5 routes to manual submit. The swipe panel's image also uses id 5, but only buttons
        // carry the click listener, so the image never triggers a submit.
        b2.setId(5);
        b2.setText("Submit");
        b2.setTypeface(WALKWAY);
        b2.setBackgroundResource(R.layout.rounded_button);
        b2.getBackground().setColorFilter(-290236910, PorterDuff.Mode.MULTIPLY);
        b2.setTextColor(getColorScheme(-2));
        b2.setOnClickListener(CLICK_LISTENER);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.LEFT_OF, 4);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp2.setMargins(0, 0, toPx(4f), toPx(4f));
        numpad.addView(b2, rlp2);

        TextView cardNum = new TextView(context);
        cardNum.setText("Card Number");
        cardNum.setId(10);
        RelativeLayout.LayoutParams rlp10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp10.addRule(RelativeLayout.BELOW, 1000);
        rlp10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp10.setMargins(0, 0, 0, 0);
        numpad.addView(cardNum, rlp10);

        EditText cardNumEdit = new EditText(context);
        // Id 20 is the field manualEntry reads for the card number in every mode.
        cardNumEdit.setId(20);
        cardNumEdit.setWidth(toPx(40f));
        cardNumEdit.setHeight(toPx(2f));
        cardNumEdit.setPadding(0,0,0,0);
        cardNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        RelativeLayout.LayoutParams rlp20 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp20.addRule(RelativeLayout.BELOW, 10);
        rlp20.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp20.setMargins(0, 0, 0, 0);
        numpad.addView(cardNumEdit, rlp20);

        // Each label and field is placed BELOW the previous id (20, 11, 21, 12, 22, 13), which
        // stacks the form in one column under the card number.
        if(TYPE==CREDITCARD||TYPE==KIOSK_CREDITCARD) {
            TextView cardExp = new TextView(context);
            cardExp.setText("Expiration Date (MMYY)");
            cardExp.setId(11);
            cardExp.setTextSize(toPx(2f));
            RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp11.addRule(RelativeLayout.BELOW, 20);
            rlp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp11.setMargins(0, 0, 0, 0);
            numpad.addView(cardExp, rlp11);

            EditText cardExpEdit = new EditText(context);
            // manualEntry reads ids 20, 21 and 22. The zipcode field (23) is laid out but not read
            // there.
            cardExpEdit.setId(21);
            cardExpEdit.setWidth(toPx(10f));
            cardExpEdit.setHeight(toPx(2f));
            cardExpEdit.setPadding(0, 0, 0, 0);
            cardExpEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams rlp21 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp21.addRule(RelativeLayout.BELOW, 11);
            rlp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp21.setMargins(0, 0, 0, 0);
            numpad.addView(cardExpEdit, rlp21);

            TextView cardName = new TextView(context);
            cardName.setText("Name On Card");
            cardName.setId(12);
            RelativeLayout.LayoutParams rlp12 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp12.addRule(RelativeLayout.BELOW, 21);
            rlp12.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp12.setMargins(0, 0, 0, 0);
            numpad.addView(cardName, rlp12);

            EditText cardNameEdit = new EditText(context);
            cardNameEdit.setId(22);
            cardNameEdit.setWidth(toPx(40f));
            cardNameEdit.setHeight(toPx(2f));
            cardNameEdit.setPadding(0, 0, 0, 0);
            cardNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            RelativeLayout.LayoutParams rlp22 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp22.addRule(RelativeLayout.BELOW, 12);
            rlp22.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp22.setMargins(0, 0, 0, 0);
            numpad.addView(cardNameEdit, rlp22);

            TextView cardZip = new TextView(context);
            cardZip.setText("Zipcode");
            cardZip.setId(13);
            RelativeLayout.LayoutParams rlp13 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp13.addRule(RelativeLayout.BELOW, 22);
            rlp13.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp13.setMargins(0, 0, 0, 0);
            numpad.addView(cardZip, rlp13);

            EditText cardZipEdit = new EditText(context);
            cardZipEdit.setId(23);
            cardZipEdit.setWidth(toPx(20f));
            cardZipEdit.setHeight(toPx(2f));
            cardZipEdit.setPadding(0, 0, 0, 0);
            cardZipEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams rlp23 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp23.addRule(RelativeLayout.BELOW, 13);
            rlp23.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp23.setMargins(0, 0, 0, 0);
            numpad.addView(cardZipEdit, rlp23);
        }

        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(w, h);
        rlp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        numpadHolder.addView(numpad, rlp4);

        return numpadHolder;
    }

    /**
     * Called with the Submit button. Its parent is the form panel, so findViewById looks up the
     * fields of the form that was clicked.
     */
    private void manualEntry(View view){
        if(TYPE==GIFTCARD){
            String cardnum = ((EditText) ((RelativeLayout) view.getParent()).findViewById(20)).getText().toString();
            // Gift cards need no network step: the typed number goes straight to the listener,
            // with the string "null" as the name.
            response(cardnum,"null");
         }
        else if (TYPE==CREDITCARD||TYPE==KIOSK_CREDITCARD){
            String cardnum;
            String cardname;
            String cardexp;
            RelativeLayout parent = (RelativeLayout) view.getParent();
            cardnum = ((EditText) parent.findViewById(20)).getText().toString();
            cardname = ((EditText) parent.findViewById(22)).getText().toString();
            cardexp = ((EditText) parent.findViewById(21)).getText().toString();
            // The request carries the typed number and expiry, AMOUNT, and the device's Wi-Fi MAC
            // address from WifiManager. The other literal arguments go to mercuryXmlHandler
            // unchanged.
            String xml = mercuryXmlHandler.mercuryManualXMLBuilder(0,true,1,1,cardnum,cardexp,AMOUNT, ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
            // The request waits for the gateway on its own thread, and the reply is handed to the
            // caller on the UI thread.
            final String request = xml;
            // The anonymous Runnables can capture only final locals, so the request and the name
            // are copied into finals first.
            final String name = cardname;
            new Thread(new Runnable() {
                public void run() {
                    // The blocking network call runs off the UI thread. The reply string, whatever
                    // the gateway returns, becomes the card data given to the listener.
                    final String response = xmlConnecter.XmlConnecter("https://w1.mercurydev.net/ws/ws.asmx",request);
                    Log.d("Here 1"," "+response);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            response(response,name);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * ZXing's IntentIntegrator starts an external scanner activity. Its result arrives in the
     * hosting Activity's onActivityResult, which is why context must be an Activity here.
     */
    private void giftcardScanner() {
        IntentIntegrator integrator = new IntentIntegrator((android.app.Activity) context);
        integrator.initiateScan();
    }

    /**
     * The single path to the caller. It carries either a typed gift card number or a gateway
     * reply, each paired with a name string.
     */
    public void response(String cardData, String cardName){
        onCardEventListener.CardEvent(cardData,cardName);
    }

    /**
     * Goes through dismiss, so a shuttle reader is stopped before the popup closes.
     */
    public void cancel(){
        dismiss();
    }

    /**
     * Makes the popup focusable so a text field in it can take input. It then forces the soft
     * keyboard open for the view with id R.id.entry found in numpadHolder and gives that view
     * focus.
     */
    public void showKeyboard(){
        this.setFocusable(true);
        View temp = (View) numpadHolder.findViewById(R.id.entry);
        temp.setFocusable(true);
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        inputMgr.showSoftInput(temp, InputMethodManager.SHOW_IMPLICIT);
        numpadHolder.findViewById(R.id.entry).requestFocus();
    }

    public View.OnClickListener CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The ids match the buttons built above: 1 Cancel, 2 Manual Entry, 3 Scan Barcode, 4
            // Back, 5 Submit. Any other id is ignored.
            int id = view.getId();
            switch (id){
                case 1://cancel
                    cancel();
                    break;
                case 2://manual entry
                    // Replaces the content with the manual form at the saved panel size. Back
                    // (case 4) rebuilds the swipe panel the same way.
                    setContentView(CardManual(WIDTH,HEIGHT));
                    break;
                case 3://scan giftcard
                    giftcardScanner();
                    // The popup closes right after the scanner starts, so the scan result has to
                    // be handled by the hosting Activity rather than here.
                    cancel();
                    break;
                case 4://back(manual)
                    setContentView(CardSwipe(WIDTH, HEIGHT));
                    break;
                case 5://manual submit
                    manualEntry(view);
                    break;
            }
        }
    };

    /**
     * event triggered when CardEvent occurs.
     */
    public interface CardEventListener {
        /**
         * Receives either a card number or the gateway reply as cardData. cardName is the typed
         * name for credit cards and "null" for gift cards.
         */
        void CardEvent(String cardData, String cardName);
    }
}
