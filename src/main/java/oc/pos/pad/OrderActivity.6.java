package oc.pos.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import oc.pos.pad.connecters.MSSQLconnecter;
import oc.pos.pad.services.ButtonDataHandler;
import oc.pos.pad.services.loadEmployee;
import oc.pos.pad.services.loadMenu_menus;
import oc.pos.pad.services.loadMenu_options;
import oc.pos.pad.services.loadPending_order;
import oc.pos.pad.services.loadSettings;
import oc.pos.pad.services.loadTable_info;

public class OrderActivity extends OrderCounterActivitys {

    private int ITEM_ID;

    public loadPending_order LPO;

    public int OPTIONSET_ID;

    public String ORDER_TYPE;

    public loadEmployee employee;

    public ButtonDataHandler main_buttons;

    public loadMenu_menus menu_menus;
    public loadMenu_options menu_options;

    public loadSettings settings;

    public loadTable_info table_info;

    public Context context = this;

    private int LAST_CAT_ID = 0;

    private int TABLE_ID = 0;

    private boolean NEW_ORDER = true;

    private View.OnClickListener MENU_OPTION_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View arg1) {
        TIMEOUT_EMP = 0;
            singlebuttonInflator(arg1.getId(),50);
        }
    };

    private View.OnClickListener MENU_INGREDIENT_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View arg1) {
        TIMEOUT_EMP = 0;
            singlebuttonInflator(arg1.getId(),51);
        }
    };

    private View.OnClickListener MENU_OPTIONSET_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View arg1) {
        TIMEOUT_EMP = 0;
            resetMod();
            optionsetInflator(arg1.getId(),60);
        }
    };

    private View.OnClickListener ADD_ITEM_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View arg1) {
        TIMEOUT_EMP = 0;
            addItem();
        }
    };

private void updatePendingTableOrders(){
    // A new connector is built on each call; its result array feeds the pending-order update.
    MSSQLconnecter conn = new MSSQLconnecter("qpv", context);
    LPO.updatePendingThread(conn.getResultArray());
}

private void tableClick(final View arg1){
    if(!table_info.canOpen(arg1.getId())){
		youCantDoThat("You Cannot Open This Table","You do not have the privilege");
        // The table listener is turned back on on every path that does not reach phase three, so
        // the table list can be tapped again.
        TABLE_LISTENER.on();
    }else if(!"Table".equals(ORDER_TYPE) && !LPO.isOrderBlank(ORDER_ID)){
            new AlertDialog.Builder(context)
                .setTitle("Opening a Table Order Will Discard Any Changes On Your Current Order")
                .setMessage("Do you want to Continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tableClickPhaseTwo(arg1,false);
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TABLE_LISTENER.on();
                    }
                }).show();
    }else{
        tableClickPhaseTwo(arg1,true);
    }
}


private void tableClickPhaseTwo(View arg1, boolean emptyOrder){     
    // When guest count is enabled and the table is not yet open, the guest count is collected
    // first and phase three is not run here.
    if(settings.numGuests() && !table_info.isOpen(arg1.getId())){
        numGuestsUpdateOnOpen(arg1.getId(),arg1, emptyOrder);
        TABLE_LISTENER.on();
    }else{
        tableClickPhaseThree(arg1,emptyOrder);
    }
}



private void tableClickPhaseThree(View arg1, boolean emptyOrder){          
    LinearLayout ll = (LinearLayout)arg1.getParent();
    // Only one table in the row stays disabled, which marks it as selected; resetTableScrolable
    // relies on this to find the current section.
    for(int i=0;i<ll.getChildCount();i++){
        View view = ll.getChildAt(i);
        view.setEnabled(true);
    }
    arg1.setEnabled(false);
    TABLE_ID = arg1.getId();
            int table_order = table_info.getTableOrder(TABLE_ID);
    // An existing non-blank order on the table is resumed. A new id is taken only when the current
    // order is being discarded or was already a table order, so a blank non-table order keeps its
    // id.
    if(table_order > 0 && !LPO.isOrderBlank(table_order)){
        NEW_ORDER = false;
        ORDER_ID = table_order;
    }else{
        if(!emptyOrder || "Table".equals(ORDER_TYPE))
		ORDER_ID = LPO.getNextOrderId();
    }
    // The runnable is started before the order type and buttons change, so it must not depend on
    // them.
    runThread(tablePhaseThreeRunnable);
    // Child view with id 2 of the tapped table is taken to hold the table's label text.
    setORDER_TYPE(getString(R.string.table),(String)((TextView)arg1.findViewById(2)).getText());
    toggleTableOrderButtonsOff();
    setSwipeViewPage(1);
}

private void toggleTableOrderButtonsOn(){
    main_buttons.toggleButtonActiveOn("Restart Order");
    main_buttons.toggleButtonActiveOn("Continue");
    main_buttons.toggleButtonActiveOn("End");
    reloadExtras();
}

private void toggleTableOrderButtonsOff(){
    main_buttons.toggleButtonActiveOff("Restart Order");
    main_buttons.toggleButtonActiveOff("Continue");
    main_buttons.toggleButtonActiveOff("End");
    reloadExtras();
}

	private void DemoMode(){
	DEMO_MODE = true;
	OC_PREFS.saveDemoMode(true);
	new SyncMenu(false, true, false).execute("basic");
	}

	public void itemDeletFunction(int i){
	LPO.deleteCurrentItem(i);
	// Redraws the last category so the view matches the order after the delete.
	StandardView(LAST_CAT_ID,10);  
	}

	private void ExitDemoMode(){
	DEMO_MODE = false;
	OC_PREFS.saveDemoMode(false);
	// Shutdown happens before the order is cleared and the connection screen is started; dummy
	// tables are removed last.
	attemptShutdown();
        LPO.clearCurrentOrder();
	startConnectionActivity();
	settings.removeDummyTables();
}

    private void resetCurrentOrders(){

		TableLayout current_order = (TableLayout)findViewById(R.id.currentorder);
		current_order.removeAllViews();
		currentOrder(current_order,false);
		        // A nonzero ITEM_ID means an item is still being built, so it is shown again after
		        // the rebuild; only the first table gets true for the flag.
		        if(ITEM_ID!=0) {
        addItemToCurrentOrderViewRealtime(current_order,true,ITEM_ID,1);
        } 
		TableLayout current_order2 = (TableLayout)findViewById(R.id.currentOrder2);
		current_order2.removeAllViews();
		currentOrder(current_order2,false);
		        if(ITEM_ID!=0) {
        addItemToCurrentOrderViewRealtime(current_order2,false,ITEM_ID,1);
        } 
		updateTotal();

    	}

    private void resetTableScrolable(){
    	try{
    	    LinearLayout ll = (LinearLayout)findViewById(R.id.table_choices_holder);
    	    // The first child is the default when nothing is disabled. An id of -1 means all
    	    // tables, 0 means this server's tables, and any other id is a section number.
    	    View view =  ll.getChildAt(0);
    	        for(int i=0;i<ll.getChildCount();i++){
                    View temp_view = ll.getChildAt(i);
                    if(!temp_view.isEnabled()){
                        view = temp_view;
                   }             
            	}

    	    switch(view.getId()){
    	      case -1:
    	        TableScrollableUpdate("");
    	      break;
    	        case 0:
    	        TableScrollableUpdate(" AND server_id='"+Integer.toString(employee.getEmployeeId())+"'");
    	        break;
    	      default:
    	        TableScrollableUpdate(" AND section='"+Integer.toString(view.getId())+"'");
    	    }
    	}catch(Throwable t){
    	}
    }


    private void addItemResetViews(){

        int i = 0;    
        String[][] aMenu;
        aMenu = menu_menus.getButton(0,"cat_id='"+Integer.toString(LAST_CAT_ID)+"' AND active='Y'");  

        RelativeLayout optionsets = (RelativeLayout)findViewById(R.id.optionsetHolder2);
		optionsets.removeAllViews();

        TableLayout menus = (TableLayout)findViewById(R.id.itemsHolder2);

        menus.removeAllViews();  

            int j=0;

          // Fixed grid of 7 rows by 5 columns, so only slots 0..34 are reachable; rows with a
          // position of 35 or more are never shown.
          for(int f = 0; f < 7; f ++)
          {

            TableRow tr = new TableRow(this);
            tr.setBaselineAligned(false);
              //** SET ITEMS *****************************************************************
              for(int c = 0; c < 5; c++) {        
                // Buttons land in grid order: a button is drawn only when the slot index i equals
                // the row's position value in column 4, otherwise a transparent spacer fills the
                // slot. Rows must come back sorted by that position, or any row whose position is
                // already passed is never drawn. Example: positions 0,2,5 put buttons in slots 0,
                // 2 and 5 (row two, first column), with spacers in 1, 3 and 4.
                if(j<aMenu.length && i==Integer.parseInt(aMenu[j][4])){   
                Button b = new Button(this);
                  // Unavailable items get a label but no id and no listener, so tapping them does
                  // nothing.
                  if(aMenu[j][6].equalsIgnoreCase("Y")){
                    b.setText("-UNAVAIL- "+aMenu[j][0]); 
                  }else{
                    b.setText(aMenu[j][0]);
                   // A nonzero value in column 5 sends the click to MENU_SAO_LISTENER with that
                   // value as the view id; otherwise the id from column 3 goes to
                   // MENU_MENU_LISTENER.
                   if(Integer.parseInt(aMenu[j][5])==0){
                    b.setId(Integer.parseInt(aMenu[j][3]));
                    b.setOnClickListener(MENU_MENU_LISTENER); 
                   }else{
                    b.setId(Integer.parseInt(aMenu[j][5]));
                    b.setOnClickListener(MENU_SAO_LISTENER);
                  }
                  }
                  
                  b.setWidth(toPx(13.8f));
                  b.setHeight(toPx(10));
                  b.setPadding(0,0,0,0);
                  b.setTextSize(toPx(2));
                  b.setTextColor(Integer.parseInt(aMenu[j][2]));
                  b.setBackgroundResource(R.layout.rounded_button);
                  b.getBackground().setColorFilter(Integer.parseInt(aMenu[j][1]), PorterDuff.Mode.MULTIPLY);
                  tr.addView(b);

                  j++;
                  
                }else{
                  Button b = new Button(this);
                  b.setWidth(toPx(13.8f));
                  b.setHeight(toPx(10));
                  b.setPadding(0,0,0,0);
                  b.setBackgroundColor(0x00000000);
                  tr.addView(b);
                }
                i++;
              }
              
              menus.addView(tr);
            
          }
        menus.invalidate();
    }
    
    private void optionsetInflator(int the_id, int marker)
    {    
    
         //optionsets of the current item enabled for the current order type
              String s= "item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'";
                   String[][] aMenu;aMenu = menu_options.getOptionsets(s);
              int optionset_tracker = 0;
                   // With no optionsets enabled for this item and order type, the item is added
                   // straight away and the option screens are skipped.
                   if(aMenu.length != 0) { 

                    RelativeLayout optionsetsHolder = (RelativeLayout)findViewById(R.id.optionsetHolder2);

                    optionsetsHolder.removeAllViews();
                    
                    TableLayout optionsetsTable = new TableLayout(this);

                    optionsetsTable.setId(R.id.optionsetsTable);

                            //** INFLATE OPTION SETS ON SIDE ********************************************************************************************************
                for(int f = 0; f < Math.floor( aMenu.length/4) + 1; f ++){
                    TableRow tr = new TableRow(context);
                    tr.setMinimumWidth(toPx(56));
                    tr.setBaselineAligned(false);
                    for(int c = 0; c < 4; c++) {        
                        // Spacers keep every row 4 cells wide so the DONE button stays aligned to
                        // the right of the table. The two checks are separate ifs, but only one
                        // can be true for a given cell.
                        if(optionset_tracker >= aMenu.length)
                        {      
                              Button b = new Button(context);                      
                              b.setWidth(toPx(13.8f));
                              b.setHeight(toPx(5));
                              b.setTextColor(0x00000000);
                              b.setBackgroundColor(0x00000000);
                              b.setPadding(0,0,0,0);
                              tr.addView(b);
                        }
            

                        if(optionset_tracker < aMenu.length)          
                        {   
                        
                              Button b = new Button(context);
                              b.setId(Integer.parseInt(aMenu[optionset_tracker][3]));        
                              b.setWidth(toPx(13.8f));
                              b.setHeight(toPx(5));
                              b.setPadding(0,0,0,0);
                              b.setTextSize(toPx(1.5f));
                              b.setText(aMenu[optionset_tracker][0]);         
                              b.setTextColor(Integer.parseInt(aMenu[optionset_tracker][2]));   
                              
                              b.setBackgroundResource(R.layout.rounded_button);     
                              b.getBackground().setColorFilter(Integer.parseInt(aMenu[optionset_tracker][1]), PorterDuff.Mode.MULTIPLY);  
                              b.setOnClickListener(MENU_OPTIONSET_LISTENER); 
                              tr.addView(b);
                              optionset_tracker ++;
                        }
                    }  
                                      
                    optionsetsTable.addView(tr);
                }
                
                        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        // RIGHT_OF refers to the table by the id set on it above; that id is
                        // assigned before the table is added so the rule can resolve.
                        rlp2.addRule(RelativeLayout.RIGHT_OF, R.id.optionsetsTable);
                        
                        Button b = new Button(context);
                        b.setWidth(toPx(13.8f));
                        b.setHeight(toPx(10));
                        b.setPadding(0,0,0,0);
                        b.setTextSize(toPx(1.5f));
                        b.setText("DONE");
                        b.setTextColor(0xFFFFFFFF);
                        b.setBackgroundResource(R.layout.rounded_button);
                        b.getBackground().setColorFilter(0xFFA1EFA4, PorterDuff.Mode.MULTIPLY);
                        b.setOnClickListener(ADD_ITEM_LISTENER);

                            
                            optionsetsHolder.addView(optionsetsTable,rlp1);
                            optionsetsHolder.addView(b,rlp2);
           
                optionsetsHolder.invalidate();

    
                  //** INFLATE OPTIONS BELOW ********************************************************************************************************
    
                optionset_tracker=0;
                String aT="";
                
                // Markers 20 and 30 open the first optionset returned, while 60 opens the one that
                // was tapped. For any other marker aT stays empty and is passed to getButton
                // unchanged.
                if(marker == 30 || marker == 20){
                    aT = "optionset_id='"+Integer.parseInt(aMenu[0][3])+"'";
                    OPTIONSET_ID = Integer.parseInt(aMenu[0][3]);
                }
                
                if(marker == 60)  {
                    aT = "optionset_id='"+the_id+"'";
                    OPTIONSET_ID = the_id;
                }
                
                String[][] aOptions;aOptions = menu_options.getButton(0,aT);
                TableLayout menus = (TableLayout)findViewById(R.id.itemsHolder2);
                menus.setMinimumHeight(toPx(60));
                menus.removeAllViews();
                      

                // Same sizing as the optionset grid but 5 wide, so an exact multiple of 5 options
                // adds one empty row.
                for(int f = 0; f < Math.floor( aOptions.length/5) + 1; f ++){
                
                 
                
                    TableRow tr = new TableRow(context);
                    tr.setBaselineAligned(false);
                    for(int c = 0; c < 5; c++) {    
                       if(optionset_tracker < aOptions.length)     
                       {
                          Button b1 = new Button(context);
                          b1.setId(Integer.parseInt(aOptions[optionset_tracker][3]));        
                          b1.setWidth(toPx(13.8f));
                          b1.setHeight(toPx(10));
                          b1.setPadding(0,0,0,0);
                          b1.setTextSize(toPx(1.5f));
                          b1.setText(aOptions[optionset_tracker][0]);         
                          b1.setTextColor(Integer.parseInt(aOptions[optionset_tracker][2]));    
                          
                          // An "I" in column 4 marks an ingredient: its background image depends
                          // on both the count and the modifier of that option. Other options show
                          // an image only once they have been picked at least once, and otherwise
                          // keep the tinted rounded button.
                          if("I".equals(aOptions[optionset_tracker][4])) {
                                  b1.setOnClickListener(MENU_INGREDIENT_LISTENER);

                                  Bitmap bmp = BitmapFactory.decodeResource(getResources(), getIngredientDrawable(numOptions(Integer.parseInt(aOptions[optionset_tracker][3])),modOption(Integer.parseInt(aOptions[optionset_tracker][3])))); 
                                  Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, toPx(13.8f), toPx(10), true); 
                                  b1.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedbitmap));

                          } else {
                                  b1.setOnClickListener(MENU_OPTION_LISTENER);  
                                  if(numOptions(Integer.parseInt(aOptions[optionset_tracker][3])) != 0){

                                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), getOptionDrawable(numOptions(Integer.parseInt(aOptions[optionset_tracker][3])))); 
                                        Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, toPx(13.8f), toPx(10), true); 
                                        b1.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedbitmap));
                                
                                } else {
                                      b1.setBackgroundResource(R.layout.rounded_button);      
                                      b1.getBackground().setColorFilter(Integer.parseInt(aOptions[optionset_tracker][1]), PorterDuff.Mode.MULTIPLY);  
                                }
                          }
                          
                          
                          tr.addView(b1);
                          optionset_tracker++;
                       }
                           
          }menus.addView(tr);
                
          }menus.invalidate();}
          
          else{addItem();}
          
    }

    }
