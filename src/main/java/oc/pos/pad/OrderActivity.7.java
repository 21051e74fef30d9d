package oc.pos.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import oc.pos.pad.connecters.orderConnecter;
import oc.pos.pad.connecters.voidConnecter;
import oc.pos.pad.services.loadEmployee;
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
	public loadMenu_options menu_options;
	public loadSettings settings;
	public loadTable_info table_info;
	public Context context = this;
	private ArrayList<Integer[]> OPTION_IDS = new ArrayList<Integer[]>();
	private int LAST_CAT_ID = 0;
	private int SEAT_NUM = 1, SEAT_VIEW = 0, MODIFIER = 0, QUANTITY = 0, TABLE_ID = 0, NUM_GUESTS = 0;
	private boolean ALTER_PENDING_ORDER = false, NEW_ORDER = true;
	
	public void singlebuttonInflator(int option_id, final int marker) {
		boolean sao_tester = true;
		int tracker = 0;
		if (marker != 70) {
			if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("S")) {
				if (searchOptions(option_id) == 0) {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						int max = menu_options.getMaxMultiples(OPTIONSET_ID), current = 0;
						int[] option_ids = menu_options.getOptionsBySet(OPTIONSET_ID);
						for (int r=0; r<option_ids.length; r++) {
							current += searchOptions(option_ids[r]);
						}
						if (current < max) {
							Boolean[] B = menu_options.getAllow(option_id);
							// Picks the first multiple this option allows that still fits under
							// the set's max. For example, with max 3, current 1 and allow
							// {false,true}, the entry gets quantity 2.
							for (int x=0; x<=max; x++) {
								if (B.length > x && B[x] == true && current+x+1 <= max) {
									// A required set that is filled exactly by this pick advances
									// at once to the next optionset for this item and order type,
									// or adds the item when none remains.
									if (menu_options.getRequired(OPTIONSET_ID) && current+x+1 == max) {
										Integer[] temp = {option_id, x+1, MODIFIER};
										OPTION_IDS.add(temp);
										int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
												"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
										// Both -1 and 0 mean there is no further optionset, so the
										// item is finished.
										if (test != -1 && test != 0) {
											optionsetInflator(test, 60); return;
										} else {addItem(); return;}
									} else {
										Integer[] temp = {option_id, x+1, MODIFIER};
										OPTION_IDS.add(temp);
										tracker = x+1; break;
									}
								} else if (x == max) {tracker = 11;}
							}
						} else if (current == max) {
							tracker = 11;
						}
					} else if (numOptions(option_id) == 0) {
						int[] alloptions = menu_options.getOptionsBySet(OPTIONSET_ID); 
						int alltotal = 0;
						for (int r=0; r<alloptions.length; r++) {
							alltotal += searchOptions(alloptions[r]);
						}
						if (alltotal < 1) {
							if (menu_options.getRequired(OPTIONSET_ID)) {
								Integer[] temp = {option_id, 1, MODIFIER};
								OPTION_IDS.add(temp);
								int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
										"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
								if (test != -1 && test != 0) {
									optionsetInflator(test, 60); return;
								} else {addItem(); return;}
							} else {Integer[] temp = {option_id, 1, MODIFIER}; OPTION_IDS.add(temp);}
						} else {tracker = 11;}
					} else {
						removeOption(option_id);
						tracker = 11;
					}
				} else {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						int max = menu_options.getMaxMultiples(OPTIONSET_ID), current = 0;
						int[] option_ids = menu_options.getOptionsBySet(OPTIONSET_ID);
						for (int r=0; r<option_ids.length; r++) {
							current += searchOptions(option_ids[r]);
						}
						// At the max, a further tap removes the option instead of adding more.
						if (current == max) {removeOption(option_id); tracker = 11;}
						if (current < max) {
							if (menu_options.getRequired(OPTIONSET_ID) && current+1 == max) {
								addToOption(option_id);
								int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
										"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
								if (test != -1 && test != 0) {
									optionsetInflator(test, 60); return;
								} else {addItem(); return;}
							}
							addToOption(option_id);
							tracker = numOptions(option_id);
						}
					} else {
						removeOption(option_id);
						tracker = 11;
					}
				}
			}
			else if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("O")) {
				if (searchOptions(option_id) == 0) {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						Boolean[] B = menu_options.getAllow(option_id);
						// Scans allow levels up to 10; if none is allowed, the tap only sets
						// tracker 11 and adds nothing.
						for (int x=0; x<=10; x++) {
							if (B.length > x && B[x] == true) {
								Integer[] temp = {option_id, x+1, MODIFIER};
								OPTION_IDS.add(temp);
								tracker = x+1; break;
							} else if (x == 10) {tracker = 11;}
						}
					} else if (numOptions(option_id) == 0) {
						Integer[] temp = {option_id, 1, MODIFIER};
						OPTION_IDS.add(temp);
					} else {
						removeOption(option_id);
						tracker = 11;
					}
				} else {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						int max = menu_options.getMaxMultiples(OPTIONSET_ID), current = searchOptions(option_id);
						if (current == max) {removeOption(option_id); tracker = 11;}
						if (current < max) {
							addToOption(option_id);
							tracker = numOptions(option_id);
						}
					} else {
						removeOption(option_id);
						tracker = 11;
					}
				}
			}
			// Quantity Option Handler
			else if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("W")) {
				// First tap with no quantity chosen only opens the quantity picker; the next tap,
				// with QUANTITY set, applies it.
				if (QUANTITY == 0 && searchOptions(option_id) == 0) {
					int option_value = menu_options.getValue(option_id);
					// Integer division happens before Math.floor, so the floor changes nothing.
					// For example, a set quantity of 10 with option value 3 gives max 3.
					int max = (int) Math.floor((menu_options.getQuantity(OPTIONSET_ID)/option_value)), 
							current = 0;
					int[][] option_ids = menu_options.getOptionsAndMultiBySet(OPTIONSET_ID);
					for (int r=0; r<option_ids.length; r++) {
						current += (searchOptions(option_ids[r][0]))*option_ids[r][1];
					} current = (int) Math.ceil((double)current/(double)option_value);
					QuantityTypesets(option_id, "Quantity Left: "+Integer.toString(max-current)+" of "+max);
				} else if (QUANTITY != -1) {
					if (searchOptions(option_id) == 0) {
						int option_value = menu_options.getValue(option_id);
						int max = menu_options.getQuantity(OPTIONSET_ID), current = 0;
						int[][] option_ids = menu_options.getOptionsAndMultiBySet(OPTIONSET_ID);
						for (int r=0; r<option_ids.length; r++) {
							current += searchOptions(option_ids[r][0])*option_ids[r][1];
						}
						
						// Below the set quantity the option is added and the set stays open.
						// Hitting it exactly adds the option and moves on to the next optionset or
						// adds the item. Going over rejects the tap, shown as tracker 11.
						if ((QUANTITY*option_value+current) < max) {
							Integer[] temp = {option_id, QUANTITY, MODIFIER};
							OPTION_IDS.add(temp);
							QUANTITY = 0;
						} else if ((QUANTITY*option_value+current) == max) {
							Integer[] temp = {option_id, QUANTITY, MODIFIER};
							OPTION_IDS.add(temp); QUANTITY = 0;
							int test = menu_options.getNextOptionsetId(OPTIONSET_ID,
									"item_id='"+Integer.toString(ITEM_ID)+"' AND "+optionsetToMethod(ORDER_TYPE)+"='Y'");
							if (test != -1 && test != 0) {
								optionsetInflator(test, 60); return;
							} else {addItem(); return;}
						} else {tracker = 11; QUANTITY = 0;}
					} else {
						removeOption(option_id); tracker = 11; QUANTITY = 0;
					}
				} else {
					removeOption(option_id);
					tracker = 11;
					QUANTITY = 0;
				}
			}
			else if (menu_options.getType(OPTIONSET_ID).equalsIgnoreCase("I")) {
				if (searchOptions(option_id) == 0) {
					if (numOptions(option_id) == 0) {
						Integer[] temp = {option_id, 1, MODIFIER};
						OPTION_IDS.add(temp); 
						// Tracker is set to 11 only for an unmodified include; with a modifier
						// set, tracker stays 0 for the button image.
						if (MODIFIER == 0) tracker = 11;
					}  else {
						removeOption(option_id); tracker = 0;
					}
				} else {
					if (menu_options.getMultiples(OPTIONSET_ID)) {
						removeOption(option_id); tracker = 0;
					}
				}
			}
		} else {
			// Stand alone option
			if (searchOptions(option_id) == 0) {
				Boolean[] B = menu_options.getAllow(option_id);
				// The scan starts at the option's current count and picks the first allowed level;
				// reaching 10 means no allowed level is left, so the option is cleared instead.
				for (int i=numOptions(option_id); i<=10; i++) {
					if (i == 10) {removeOption(option_id);
						// A stand-alone option is written straight to the pending order, but only
						// while the order is new or being altered. Otherwise the user is asked to
						// void and reopen the ticket.
						if (NEW_ORDER || ALTER_PENDING_ORDER) {
							LPO.deleteSAO(option_id);
						} else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
						}
					}
					else if (B[i] == true) {
						if (NEW_ORDER || ALTER_PENDING_ORDER) {
							Integer[] temp = {option_id, i+1-numOptions(option_id), MODIFIER};
							OPTION_IDS.add(temp);
							tracker = i+1-numOptions(option_id);
							LPO.addNewSAO(temp);
						} else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
	    				} break;
					}
				}
			} else {
				tracker = 11;
				Boolean[] B = menu_options.getAllow(option_id);
				for (int j=numOptions(option_id); j<=10; j++) {
					if (j == 10) {
						if (NEW_ORDER || ALTER_PENDING_ORDER) {removeOption(option_id); LPO.deleteSAO(option_id);}
						else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
						}
					}
					else if (B[j] == true) {
						if (NEW_ORDER || ALTER_PENDING_ORDER) {
							// The new count is the next allowed level minus the count held by
							// other entries of this option.
							setOption(option_id, j+1-(numOptions(option_id)-searchOptions(option_id)));
							tracker = j+1-(numOptions(option_id)-searchOptions(option_id));
							LPO.updateSAO(option_id, j+1-(numOptions(option_id)-searchOptions(option_id)), MODIFIER);
						} else {
							new AlertDialog.Builder(context)
								.setTitle("Order Already Submitted")
		            			.setMessage("Edit this ticket?")
		            			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int which) {
		            					voidOrder(false);
		            				}
		            			})
		            			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int which) {
		        					}
		        				})
		            			.show();
							sao_tester = false;
	    				} break;
					}
				}
			}
		}
		
		// Runs only when no "Order Already Submitted" dialog was shown; a dialog path leaves the
		// button untouched until the user answers.
		if (sao_tester == true) {
			Button oldButton = (Button) findViewById(R.id.itemsHolder2).findViewById(option_id);
			int draw = getOptionDrawable(tracker);
			Bitmap bmp=BitmapFactory.decodeResource(getResources(), draw);
    		Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, toPx(13.8f), toPx(10.0f), true);
			  try { oldButton.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedbitmap));
			  oldButton.invalidate();}
			  catch (NullPointerException e1) {Log.d("Stand Alone Option", " Pushing buttons too fast! Slow down!");}
		}  
		// The modifier is cleared after every tap, so it applies to a single selection.
		resetMod();
	}
	
	public void addItem() {
		
		// A required set that is still incomplete blocks the add and is reopened for the user.
		int option = checkSubmit();
		if (option != -1) { optionsetInflator(option, 60); youCantDoThat("", "Complete the set");}
		else {
			if (!LPO.addItem(ITEM_ID, OPTION_IDS, SEAT_NUM, ORDER_ID))
				youCantDoThat("Problem Adding Item", "Invalid Item");
			else {	resetCurrentOrders(); addItemResetViews();}
			// Selection state resets even when the pending order rejects the item, so a failed add
			// drops the chosen options.
			OPTIONSET_ID = 0; setITEM_ID(0); resetMod(); OPTION_IDS = new ArrayList<Integer[]>();
		}
	}
	
	/**
	 * Returns the first required, non-"O" optionset of the current item whose selected count is
	 * below its minimum (1, or the max multiples), or -1 when all are satisfied.
	 */
	public int checkSubmit() {
		int option = -1;
		int[] ids = menu_options.getOptionsetIds(ITEM_ID, optionsetToMethod(ORDER_TYPE));
		for (int i=0; i<ids.length; i++) {
			if (menu_options.getRequired(ids[i]) && !menu_options.getType(ids[i]).equalsIgnoreCase("O"))
			{
				int current = 0, max = 1;
				if (menu_options.getMultiples(ids[i])) {
					max = menu_options.getMaxMultiples(ids[i]);
				}
				int[] option_ids = menu_options.getOptionsBySet(ids[i]);
				for (int r=0; r<option_ids.length; r++) {
					current += numOptions(option_ids[r]);
				}
				if (current < max) {
					option = ids[i];
					break;
				}
			}
		}
		return option;
	}

	// check to see if order needs to number for here or name
	public void OrderProcessing(ArrayList<String> headers) {
		if (NEW_ORDER && "For Here".equals(ORDER_TYPE)) {
			if (settings.for_here_number()) {
				ForHereOrderNumber(headers);
			} else if (!"N".equals(settings.for_here_name())){
				OrderName(headers);
			} else submitOrder(headers);
		} else if (NEW_ORDER && "To Go".equals(ORDER_TYPE) && !"N".equals(settings.togo_name())) { // check to go name
			OrderName(headers);
		} else submitOrder(headers);
	}
	
	// send the order to the ticket container.
	public void submitOrder(ArrayList<String> headersArray) {
		// check to see that the order is ready to be submitted
		int option = checkSubmit(); 
		if (option != -1) { optionsetInflator(option, 60); youCantDoThat("", "Complete the set"); } 
		else if (ITEM_ID != 0) { youCantDoThat("", "Finish this item"); }
		else {
			headersArray.add("mac-"+MAC_ADDRESS);
			headersArray.add("employee:"+Integer.toString(employee.getEmployeeId()));
			headersArray.add("method:"+ORDER_TYPE); // returns String for here, to go, bar, etc
			headersArray.add("name:"+employee.getEmployeeName());
			headersArray.add("test_id:"+Integer.toString(ORDER_ID)); // keeps track of order number
			boolean live = settings.submit_live_orders();
			if (getString(R.string.table).equals(ORDER_TYPE)) {
				headersArray.add("table_id:"+Integer.toString(TABLE_ID)); 
				headersArray.add("num_guests:"+Integer.toString(NUM_GUESTS));
			}
			Log.d("Here ", headersArray.toString());
			// A nonzero returned id is the server's id for an order that was sent before; an
			// existing order sends it as order_id so the server updates that order.
			int returned_id = LPO.returnedId(ORDER_ID);
			if (!NEW_ORDER) {
				headersArray.add("order_id:"+Integer.toString(returned_id));
			}
			else if (returned_id != 0) {headersArray.add("returned_id:"+Integer.toString(returned_id)); } // server order id
			String[] headers = headersArray.toArray(new String[headersArray.size()]);
			
			// Demo mode never contacts the network; it finishes the submit locally.
			if (DEMO_MODE == true) { 
				oldOrder(true);
				if ("Table".equals(ORDER_TYPE)) { table_info.setTableEmployee(TABLE_ID, employee.getEmployeeId()); TableScrollableUpdate(""); }
				if (settings.new_order_on_submit()) {
					SEAT_NUM = 1; SEAT_VIEW = 0;
					ORDER_ID = LPO.incrementLastQueue();
					NEW_ORDER = true;
					StandardView(LAST_CAT_ID, 10); resetTotal();
					if ("Table".equals(ORDER_TYPE))  { 
						setORDER_TYPE(settings.default_order_type()); 
					}
				}
				if (!settings.submit_live_orders()) { seatsView(); }
				youCantDoThat("Order Submitted", "Your order was successfully added.");
			} else {
				// A missing connection only blocks live submits; with live off, the order still
				// goes to the connecter.
				if (!isConnected(this).contains("success:") && live) {
					youCantDoThat("No Connection", "You must be connected to the network to submit orders");
				} else { new orderConnecter(LPO, headers, this, (String) ((TextView) findViewById(R.id.total1)).getText(), ORDER_ID, live);
					if (!settings.submit_live_orders()) { seatsView(); }
				}
			}
		}
	}
	
	// void the order.
	public void voidOrder(final boolean reset) {
		// Voiding needs at least one line; an empty order only shows a message.
		if (!LPO.isOrderBlank(ORDER_ID)) {
			String[] headers = {"mac-"+MAC_ADDRESS,
					"employee:"+Integer.toString(employee.getEmployeeId()),
					"void_order",
					"order_id:"+Integer.toString(LPO.returnedId(ORDER_ID))};
			
			if (!DEMO_MODE) {
				if (isConnected(this).contains("success:")) {
					new voidConnecter(headers, this);
					
					// With reset, the terminal moves on to a fresh order. Without it, the same
					// order is restarted for editing.
					if (reset) {
						ALTER_PENDING_ORDER = false; SEAT_NUM = 1; SEAT_VIEW = 0;
						ORDER_ID = LPO.getNextOrderId(); StandardView(LAST_CAT_ID, 10); resetTotal(); LPO.clearCurrentOrderById(ORDER_ID);
					} else {LPO.restartCurrentOrderById(ORDER_ID);}
					
				} else {youCantDoThat("No Connection", "You must be connected to the network to void this order");}
			}
			else {
				ALTER_PENDING_ORDER = false; LPO.incrementLastQueue();
				SEAT_NUM = 1; SEAT_VIEW = 0;
				ORDER_ID = LPO.getNextOrderId(); StandardView(LAST_CAT_ID, 10); resetTotal(); LPO.clearCurrentOrderById(ORDER_ID);
			}
		} else youCantDoThat("Empty Order", "Nothing to Void");
	}
	
	// send order in the queue to the ticket container.
	public void submitQueuedOrders() {
		if (isConnected()) {
			String[][] queue = LPO.getQueueHeaders();
			for (int i=0; i<queue.length; i++) {
				String[] headers = queue[i][1].split("<>");
				// Each queue row holds the id, the headers joined with "<>", and the total text.
				int id = Integer.parseInt(queue[i][0]);
				if (DEMO_MODE == false)
					new orderConnecter(LPO, headers, this, queue[i][2], id, settings.submit_live_orders());
			}
		} else youCantDoThat("No Connection", "You must be connected to the network to submit orders");
	}
	
	public void clearOrder() {
		NEW_ORDER = true; ALTER_PENDING_ORDER = false;
		if ("Table".equals(ORDER_TYPE)) {
			unselectTable();
			setORDER_TYPE(settings.default_order_type());
		} 
		// Local lines are cleared only when the current order is the quick-queue order.
		if (ORDER_ID == LPO.quickQueue()) {
			LPO.clearCurrentOrderById(ORDER_ID);
		}
		ORDER_ID = LPO.getNextOrderId();
		OPTION_IDS = new ArrayList<Integer[]>(); 
		SEAT_NUM = 1; SEAT_VIEW = 0; TABLE_ID = 0; setITEM_ID(0);
		StandardView(LAST_CAT_ID, 10);
	}
	
	public void clearOrderOnSubmit() {
		if (settings.new_order_on_submit()) {
			clearOrder();
			toggleTableOrderButtonsOn();
			new SyncTables().execute("basic");
			StandardView(LAST_CAT_ID, 10);
			resetTableScrolable();
			setSwipeViewPage(0);
		}
	}
	
	private void paidTable(int table_id) {
		// Links the paid table to the next order id, so the table's next order starts fresh.
		table_info.setTableOrder(table_id, LPO.getNextOrderId());
		if (settings.resetTable()) table_info.resetTable(table_id, employee.getEmployeeId());
		resetTableScrolable();
	}
}
