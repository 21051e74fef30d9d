-- Data file of the back-office stand-in (BackOffice.java): the store's tables and a small
-- restaurant to seed them. Tables the tablet mirrors carry the tablet's table and column names;
-- a column starting with srv_ is the server's own and never goes out in a reply.
-- Flags are 'Y'/'N'. Unix-second change marks (srv_changed) drive the incremental replies.

-- Server configuration: the base key of Security.getKey(), the key's time window in seconds,
-- and the menu version answered on the verify call (success:<menu_change>:<menu_name>).
CREATE TABLE backoffice_config(name VARCHAR(50) PRIMARY KEY, val VARCHAR(255));
INSERT INTO backoffice_config VALUES ('base_key','YOUR_BASE_KEY'), ('key_window','300'),
  ('menu_change','1'), ('menu_name','Main');

-- MAC registry: active 'Y' = activated on the back office, 'N' = seen but not activated.
CREATE TABLE devices(mac VARCHAR(17) PRIMARY KEY, active VARCHAR(1) DEFAULT 'N', terminal_name VARCHAR(255) DEFAULT '',
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));
INSERT INTO devices(mac, active, terminal_name) VALUES ('02:00:00:00:00:00','Y','Pad 1');

-- ===== Settings (mnb, bvc, cxz, hwht) =====
CREATE TABLE settings_pos(numGuests VARCHAR(1), require_fname VARCHAR(1), require_lname VARCHAR(1), require_phone VARCHAR(1),
  remove_reason VARCHAR(1), dinein_number VARCHAR(1), delivery_number VARCHAR(1), takeout_number VARCHAR(1), bar_number VARCHAR(1),
  drinkPerGuest VARCHAR(1), override_drinks VARCHAR(1), override_custom_option_price VARCHAR(1), override_custom_item_price VARCHAR(1),
  numGuests_bar VARCHAR(1), showall_unavailable VARCHAR(1), showall_timeset VARCHAR(1), showall_ordertype VARCHAR(1),
  for_here_number VARCHAR(1), for_here_name VARCHAR(1), togo_name VARCHAR(1), takeout VARCHAR(1), delivery VARCHAR(1),
  customItem VARCHAR(1), custom_item_override VARCHAR(1), override_remove_item VARCHAR(1), check_connection VARCHAR(1),
  submit_live_orders VARCHAR(1), ping_time INT, retry_ping INT, new_order_on_submit VARCHAR(1),
  station1 VARCHAR(255), station2 VARCHAR(255), station3 VARCHAR(255), station4 VARCHAR(255), station5 VARCHAR(255),
  station6 VARCHAR(255), station7 VARCHAR(255), station8 VARCHAR(255), station9 VARCHAR(255), station10 VARCHAR(255),
  btn_amount1 DECIMAL(10,2), btn_amount2 DECIMAL(10,2), btn_amount3 DECIMAL(10,2), btn_amount4 DECIMAL(10,2), btn_amount5 DECIMAL(10,2),
  btn_amount6 DECIMAL(10,2), btn_amount7 DECIMAL(10,2), btn_amount8 DECIMAL(10,2), btn_amount9 DECIMAL(10,2),
  btnQuarter_alt DECIMAL(10,2), btnThird_alt DECIMAL(10,2), btnHalf_alt DECIMAL(10,2), btnQuarter VARCHAR(1), btnThird VARCHAR(1), btnHalf VARCHAR(1),
  accept_cash VARCHAR(1), accept_credit VARCHAR(1), accept_giftcard VARCHAR(1), accept_check VARCHAR(1),
  server_accept_cash VARCHAR(1), server_accept_credit VARCHAR(1), server_accept_giftcard VARCHAR(1), server_accept_check VARCHAR(1),
  bank_bar VARCHAR(1), bank_table VARCHAR(1), bank_dinein VARCHAR(1), bank_takeout VARCHAR(1), bank_delivery VARCHAR(1),
  reset_table VARCHAR(1), gratuityTax VARCHAR(1), override_gratuity VARCHAR(1), gratuity_amt DECIMAL(10,2),
  cc_activation_code VARCHAR(15), cc_username VARCHAR(255), cc_password VARCHAR(255), credit VARCHAR(1),
  check_over DECIMAL(10,2), check_over_allow VARCHAR(1), giftcard_proc VARCHAR(1), kitchen_edit_ticket VARCHAR(1));
INSERT INTO settings_pos VALUES ('Y','N','N','N', 'N','N','N','N','N', 'N','Y','Y','Y', 'Y','Y','Y','Y',
  'N','N','N','Y','N', 'Y','Y','Y','Y', 'Y',10,60,'N',
  'Grill','Salad','Bar','','', '','','','','',
  1.00,5.00,10.00,20.00,50.00, 100.00,0.00,0.00,0.00,
  0.00,0.00,0.00,'Y','Y','Y',
  'Y','N','Y','Y', 'Y','N','Y','Y',
  'N','N','N','N','N',
  'Y','N','N',0.18,
  '','','','N',
  0.00,'N','I','N');

-- Terminal settings per MAC; srv_mac '*' answers any MAC without a row of its own.
CREATE TABLE terminal_settings(srv_mac VARCHAR(17) PRIMARY KEY, station_delivery VARCHAR(1), station_takeout VARCHAR(1),
  station_dinein VARCHAR(1), station_tables VARCHAR(1), station_bartab VARCHAR(1), station_forhere VARCHAR(1), station_togo VARCHAR(1),
  auto_kitchen VARCHAR(1), kitchen_selection VARCHAR(1), first_cat INT, first_section INT, seats_active VARCHAR(1), seatMethod VARCHAR(1),
  default_order_type VARCHAR(50), active_credit_cards VARCHAR(1), hostess_app VARCHAR(1), kiosk_mode VARCHAR(1));
INSERT INTO terminal_settings VALUES ('*','N','Y','N','Y','N','Y','Y','Y','N',1,1,'Y','T','Table','N','N','N');

CREATE TABLE menu_taxcodes(taxcode_id INT, reverse VARCHAR(1), taxcode_name VARCHAR(255), taxrate DECIMAL(10,4), selectable VARCHAR(1));
INSERT INTO menu_taxcodes VALUES (1,'N','Sales Tax',8.25,'Y'), (2,'N','Alcohol Tax',10.00,'Y');

CREATE TABLE printers(printer_name VARCHAR(255), type VARCHAR(1), terminal VARCHAR(255), kitchen_id BIGINT, send_expo VARCHAR(1),
  display_name VARCHAR(255), selectable VARCHAR(1), printer_id INT);
INSERT INTO printers VALUES ('Front Receipt','R','Pad 1',0,'N','Front Counter','Y',1), ('Kitchen','K','',1,'Y','Kitchen Line','N',2),
  ('Bar','K','',2,'N','Bar Printer','N',3);

-- ===== Menu (gta yyz jui uut bbb bbbr bbbi bbbs rgh rrz ppp) =====
CREATE TABLE menu_category(cat_id INT, cat_name VARCHAR(255), set_order INT, description VARCHAR(255), img VARCHAR(255), page INT, slot INT,
  color VARCHAR(255), hasOnline VARCHAR(1), hasTakeout VARCHAR(1), hasDelivery VARCHAR(1), hasDineIn VARCHAR(1), hasTable VARCHAR(1),
  hasBar VARCHAR(1), no_sync VARCHAR(1), online_store VARCHAR(1));
INSERT INTO menu_category VALUES (1,'Food',1,'Kitchen dishes','',1,1,'C0392B','Y','Y','Y','Y','Y','Y','N','N'),
  (2,'Drinks',2,'Soft drinks and beer','',1,2,'2471A3','Y','Y','Y','Y','Y','Y','N','N'),
  (3,'Desserts',3,'On the second category page','',2,0,'8E44AD','Y','Y','Y','Y','Y','Y','N','N');

CREATE TABLE menu_menus(menu_id INT, menu_abb VARCHAR(255), menu_name VARCHAR(255), cat_id BIGINT, print_priority VARCHAR(1), img_t VARCHAR(255),
  slot INT, color VARCHAR(255), set_order VARCHAR(2), sub_items VARCHAR(1), hasOnline VARCHAR(1), hasTakeout VARCHAR(1), hasDelivery VARCHAR(1),
  hasDineIn VARCHAR(1), hasTable VARCHAR(1), hasBar VARCHAR(1), hasForHere VARCHAR(1), hasToGo VARCHAR(1), hasDriveThru VARCHAR(1),
  active VARCHAR(1), unavailable VARCHAR(1), pos_image VARCHAR(1), option_id INT, online_store VARCHAR(1), shipping DECIMAL(10,2));
INSERT INTO menu_menus VALUES
  (10,'BRG','Burgers',1,'1','',1,'E67E22','1','N','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N',0,'N',0.00),
  (11,'SAL','Salads',1,'2','',2,'27AE60','2','N','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N',0,'N',0.00),
  (20,'SFT','Soft Drinks',2,'3','',1,'5DADE2','1','N','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N',0,'N',0.00),
  (21,'BER','Beer',2,'3','',2,'F4D03F','2','N','N','N','N','Y','Y','Y','Y','N','N','Y','N','N',0,'N',0.00),
  (30,'PIE','Pies',3,'1','',0,'8E44AD','1','N','Y','Y','Y','Y','Y','Y','Y','Y','Y','Y','N','N',0,'N',0.00);

CREATE TABLE menu_items(item_id INT PRIMARY KEY, menu_id BIGINT, item_name VARCHAR(255), item_abb VARCHAR(255), item_desc VARCHAR(255),
  item_price DECIMAL(10,4), item_type VARCHAR(1), printer INT, printer2 INT, kds1 INT, kds2 INT, taxable VARCHAR(1), report_category BIGINT,
  barcode VARCHAR(255), inventory_id BIGINT, isApp VARCHAR(1), isDrink VARCHAR(1), giftcard_value DECIMAL(10,4), active VARCHAR(1),
  notes VARCHAR(255), discountable VARCHAR(1), allow_option VARCHAR(1), qty VARCHAR(1), unit VARCHAR(255), weight DECIMAL(10,4),
  img VARCHAR(50), unavailable VARCHAR(1), tap_date VARCHAR(255), price1 DECIMAL(10,4), price2 DECIMAL(10,4), price3 DECIMAL(10,4),
  price4 DECIMAL(10,4), price5 DECIMAL(10,4), price6 DECIMAL(10,4), price7 DECIMAL(10,4), price8 DECIMAL(10,4), price9 DECIMAL(10,4),
  price10 DECIMAL(10,4));
-- taxable: the item's menu_taxcodes id. The Custom Item has none: each custom line carries the code chosen for it.
INSERT INTO menu_items VALUES
  (100,10,'Cheeseburger','CHZBRG','Beef patty with cheddar',8.9500,'I',2,0,0,0,'1',1,'100100',0,'N','N',0,'Y','','Y','Y','N','',0,'','N','',8.95,8.95,8.95,8.95,8.95,8.95,8.95,8.95,8.95,8.95),
  (101,10,'Veggie Burger','VEGBRG','Black bean patty',9.5000,'I',2,0,0,0,'1',1,'100101',0,'N','N',0,'Y','','Y','Y','N','',0,'','N','',9.50,9.50,9.50,9.50,9.50,9.50,9.50,9.50,9.50,9.50),
  (102,10,'Sliders','SLIDER','Three mini burgers',7.5000,'I',2,0,0,0,'1',1,'100102',0,'N','N',0,'Y','','Y','Y','N','',0,'','N','',7.50,7.50,7.50,7.50,7.50,7.50,7.50,7.50,7.50,7.50),
  (110,11,'Caesar Salad','CAESAR','Romaine, parmesan, croutons',7.2500,'I',2,0,0,0,'1',1,'100110',0,'Y','N',0,'Y','','Y','Y','N','',0,'','N','',7.25,7.25,7.25,7.25,7.25,7.25,7.25,7.25,7.25,7.25),
  (200,20,'Cola','COLA','Fountain cola',1.9500,'I',3,0,0,0,'1',2,'100200',0,'N','Y',0,'Y','','Y','Y','N','',0,'','N','',1.95,1.95,1.95,1.95,1.95,1.95,1.95,1.95,1.95,1.95),
  (201,20,'Iced Tea','TEA','Fresh brewed',2.2500,'I',3,0,0,0,'1',2,'100201',0,'N','Y',0,'Y','','Y','Y','N','',0,'','N','',2.25,2.25,2.25,2.25,2.25,2.25,2.25,2.25,2.25,2.25),
  (210,21,'Draft Lager','LAGER','Pint of lager',4.5000,'I',3,0,0,0,'2',3,'100210',0,'N','Y',0,'Y','','N','N','N','',0,'','N','',4.50,4.50,4.50,4.50,4.50,4.50,4.50,4.50,4.50,4.50),
  (-1,0,'Custom Item','CUSTOM','Open item',0.0000,'I',2,0,0,0,'',0,'',0,'N','N',0,'Y','','Y','N','N','',0,'','N','',0,0,0,0,0,0,0,0,0,0);

CREATE TABLE menu_optionsets(optionset_id INT, optionset_name VARCHAR(255), required VARCHAR(1), type VARCHAR(1), quantity INT,
  print_options VARCHAR(1), online VARCHAR(1), multiples VARCHAR(1), max_multiple INT, has_dinein VARCHAR(1), has_takeout VARCHAR(1),
  has_delivery VARCHAR(1), has_table VARCHAR(1), has_bar VARCHAR(1), has_forhere VARCHAR(1), has_togo VARCHAR(1), has_drivethru VARCHAR(1),
  multiset VARCHAR(1), sort_order INT, auto_add VARCHAR(1));
INSERT INTO menu_optionsets VALUES
  (1,'Cooking Temp','Y','S',1,'Y','Y','N',1,'Y','Y','Y','Y','Y','Y','Y','Y','N',1,'N'),
  (2,'Toppings','N','O',3,'Y','Y','N',1,'Y','Y','Y','Y','Y','Y','Y','Y','N',2,'N'),
  (3,'Dressing','Y','S',1,'Y','Y','N',1,'Y','Y','Y','Y','Y','Y','Y','Y','N',1,'N'),
  (4,'Slider Patties','Y','W',3,'Y','Y','Y',3,'Y','Y','Y','Y','Y','Y','Y','Y','Y',1,'N');

CREATE TABLE menu_options(option_id INT, optionset_id INT, option_name VARCHAR(255), option_price DECIMAL(10,4), option_type VARCHAR(1),
  print_priority INT, mod1 DECIMAL(10,2), mod2 DECIMAL(10,2), mod3 DECIMAL(10,2), mod4 DECIMAL(10,2), mod5 DECIMAL(10,2), mod6 DECIMAL(10,2),
  mod7 DECIMAL(10,2), mod8 DECIMAL(10,2), mod9 DECIMAL(10,2), mod10 DECIMAL(10,2), mod11 DECIMAL(10,2), mod12 DECIMAL(10,2),
  hasMod1 VARCHAR(1), hasMod2 VARCHAR(1), hasMod3 VARCHAR(1), hasMod4 VARCHAR(1), hasMod5 VARCHAR(1), hasMod6 VARCHAR(1), hasMod7 VARCHAR(1),
  hasMod8 VARCHAR(1), hasMod9 VARCHAR(1), hasMod10 VARCHAR(1), hasMod11 VARCHAR(1), hasMod12 VARCHAR(1), pos_image VARCHAR(1),
  allow1 VARCHAR(1), allow2 VARCHAR(1), allow3 VARCHAR(1), allow4 VARCHAR(1), allow5 VARCHAR(1), allow6 VARCHAR(1), allow7 VARCHAR(1),
  allow8 VARCHAR(1), allow9 VARCHAR(1), allow10 VARCHAR(1), multiset_id INT, sort_order INT);
INSERT INTO menu_options VALUES
  (1000,1,'Rare',0,'S',1, 0,0,0,0,0,0,0,0,0,0,0,0, 'N','N','N','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,1),
  (1001,1,'Medium',0,'S',1, 0,0,0,0,0,0,0,0,0,0,0,0, 'N','N','N','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,2),
  (1002,1,'Well Done',0,'S',1, 0,0,0,0,0,0,0,0,0,0,0,0, 'N','N','N','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,3),
  (1010,2,'Bacon',1.5000,'O',2, 3.00,0.75,1.50,0,0,0,0,0,0,0,0,0, 'Y','Y','Y','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,1),
  (1011,2,'Avocado',1.2500,'O',2, 2.50,0.75,1.25,0,0,0,0,0,0,0,0,0, 'Y','Y','Y','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,2),
  (1012,2,'Onions',0,'O',2, 0,0,0,0,0,0,0,0,0,0,0,0, 'Y','Y','Y','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,3),
  (1020,3,'Ranch',0,'S',1, 0,0,0.50,0,0,0,0,0,0,0,0,0, 'N','N','Y','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,1),
  (1021,3,'Caesar',0,'S',1, 0,0,0.50,0,0,0,0,0,0,0,0,0, 'N','N','Y','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',0,2),
  (1030,4,'Beef',0,'W',1, 0,0,0,0,0,0,0,0,0,0,0,0, 'N','N','N','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',1,1),
  (1031,4,'Veggie',0.5000,'W',1, 0,0,0,0,0,0,0,0,0,0,0,0, 'N','N','N','N','N','N','N','N','N','N','N','N','N', 'Y','Y','Y','Y','Y','Y','Y','Y','Y','Y',1,2);

CREATE TABLE menu_item2optionset(item_id INT, optionset_id INT);
INSERT INTO menu_item2optionset VALUES (100,1), (100,2), (101,2), (102,4), (110,3);

CREATE TABLE menu_modifiers(modifier_id INT, modifier_name VARCHAR(255), modifier_abb VARCHAR(3), print_priority INT);
INSERT INTO menu_modifiers VALUES (1,'Extra','EXT',1), (2,'Light','LT',2), (3,'On the Side','SD',3);

CREATE TABLE menu_multisets(multiset_id INT, optionset_id INT, name VARCHAR(255), "value" INT);
INSERT INTO menu_multisets VALUES (1,4,'Patty',1);

CREATE TABLE menu_recommended_set(set_id INT, set_name VARCHAR(255));
INSERT INTO menu_recommended_set VALUES (1,'Add a drink');
CREATE TABLE menu_recommended_items(item_id INT, set_id INT);
INSERT INTO menu_recommended_items VALUES (200,1), (201,1);
CREATE TABLE menu_item2recommended(item_id INT, set_id INT);
INSERT INTO menu_item2recommended VALUES (100,1), (101,1);

-- ===== Employees (tyt): srv_pin is the PIN typed at login =====
CREATE TABLE employees(employee_id INT PRIMARY KEY, fname VARCHAR(255), lname VARCHAR(255), srv_pin VARCHAR(20) UNIQUE,
  scheduling VARCHAR(1) DEFAULT 'Y', refunds VARCHAR(1) DEFAULT 'Y', voids VARCHAR(1) DEFAULT 'Y', clock VARCHAR(1) DEFAULT 'Y',
  all_tables VARCHAR(1) DEFAULT 'Y', orders VARCHAR(1) DEFAULT 'Y', clocked_in VARCHAR(1) DEFAULT 'Y', terminal_clock VARCHAR(1) DEFAULT 'Y',
  reports_sales VARCHAR(1) DEFAULT 'Y', reports_labor VARCHAR(1) DEFAULT 'Y', employees_edit VARCHAR(1) DEFAULT 'Y',
  employees_privaledges VARCHAR(1) DEFAULT 'Y', cash_drawer VARCHAR(1) DEFAULT 'Y', batch VARCHAR(1) DEFAULT 'Y', end_of_day VARCHAR(1) DEFAULT 'Y',
  menu VARCHAR(1) DEFAULT 'Y', petty VARCHAR(1) DEFAULT 'Y', delivery_address VARCHAR(1) DEFAULT 'Y', gratuity VARCHAR(1) DEFAULT 'Y',
  depleted VARCHAR(1) DEFAULT 'Y', takeout_cancel VARCHAR(1) DEFAULT 'Y', delivery_cancel VARCHAR(1) DEFAULT 'Y', server_report VARCHAR(1) DEFAULT 'Y',
  credit_reprint VARCHAR(1) DEFAULT 'Y', add_fingerprint VARCHAR(1) DEFAULT 'Y', comps VARCHAR(1) DEFAULT 'Y', credit_void VARCHAR(1) DEFAULT 'Y',
  customers VARCHAR(1) DEFAULT 'Y', custom_item VARCHAR(1) DEFAULT 'Y', custom_option VARCHAR(1) DEFAULT 'Y', delivery_fail VARCHAR(1) DEFAULT 'Y',
  no_sale VARCHAR(1) DEFAULT 'Y', price VARCHAR(1) DEFAULT 'Y', remove_item VARCHAR(1) DEFAULT 'Y', view_trans VARCHAR(1) DEFAULT 'Y',
  close_till VARCHAR(1) DEFAULT 'Y', complete_delivery VARCHAR(1) DEFAULT 'Y', settings VARCHAR(1) DEFAULT 'Y', till_open VARCHAR(1) DEFAULT 'Y',
  exit VARCHAR(1) DEFAULT 'Y', till_amount VARCHAR(1) DEFAULT 'Y', coupon VARCHAR(1) DEFAULT 'Y', printer_error VARCHAR(1) DEFAULT 'Y',
  notifications VARCHAR(1) DEFAULT 'Y', override_auth VARCHAR(1) DEFAULT 'Y', transfer VARCHAR(1) DEFAULT 'Y', till_users VARCHAR(1) DEFAULT 'Y',
  all_tips VARCHAR(1) DEFAULT 'Y', credit_unapplied VARCHAR(1) DEFAULT 'Y', activate_giftcard VARCHAR(1) DEFAULT 'Y', drinkPerGuest VARCHAR(1) DEFAULT 'Y',
  tax_exempt VARCHAR(1) DEFAULT 'Y', override_custom_option_price VARCHAR(1) DEFAULT 'Y', override_custom_item_price VARCHAR(1) DEFAULT 'Y',
  delivery_out VARCHAR(1) DEFAULT 'Y', all_tabs VARCHAR(1) DEFAULT 'Y', till_bank_view_all VARCHAR(1) DEFAULT 'Y', till_bank_view_own VARCHAR(1) DEFAULT 'Y',
  till_close_own VARCHAR(1) DEFAULT 'Y', till_bank_close_all VARCHAR(1) DEFAULT 'Y', bank_close_own VARCHAR(1) DEFAULT 'Y',
  bank_open_own VARCHAR(1) DEFAULT 'Y', bank_open_all VARCHAR(1) DEFAULT 'Y', till_open_own VARCHAR(1) DEFAULT 'Y',
  till_bank_open_all VARCHAR(1) DEFAULT 'Y', showall_items VARCHAR(1) DEFAULT 'Y', bank_close_table_open VARCHAR(1) DEFAULT 'Y',
  offline VARCHAR(1) DEFAULT 'Y', vip_percent VARCHAR(1) DEFAULT 'Y', add_tips VARCHAR(1) DEFAULT 'Y', transfer_own VARCHAR(1) DEFAULT 'Y',
  pay_check VARCHAR(1) DEFAULT 'Y', scale VARCHAR(1) DEFAULT 'Y', no_sale_assigned VARCHAR(1) DEFAULT 'Y', transfer_inventory VARCHAR(1) DEFAULT 'Y',
  reprint_kitchen VARCHAR(1) DEFAULT 'Y', bank_open VARCHAR(1) DEFAULT 'Y');
INSERT INTO employees(employee_id, fname, lname, srv_pin) VALUES (1,'Alice','Manager','1234');
INSERT INTO employees(employee_id, fname, lname, srv_pin, all_tables, comps, voids, refunds, remove_item, coupon, reports_sales,
  reports_labor, employees_edit, employees_privaledges, end_of_day, menu, settings, all_tips, all_tabs)
  VALUES (2,'Bob','Server','2222','N','N','N','N','N','Y','N','N','N','N','N','N','N','N','N');
INSERT INTO employees(employee_id, fname, lname, srv_pin, clocked_in, all_tables, comps, voids)
  VALUES (3,'Carol','Host','3333','N','N','N','N');

-- ===== Tables (wxx ifo cdy ssk yhu plo, qtj, qpx) =====
CREATE TABLE tables_sections(section_id INT, section_name VARCHAR(255), scale FLOAT);
INSERT INTO tables_sections VALUES (1,'Dining Room',1.0), (2,'Patio',1.0);

CREATE TABLE tables_info(table_id INT PRIMARY KEY, x INT, y INT, status INT DEFAULT 0, type VARCHAR(2), table_number VARCHAR(255),
  section INT, server_id INT DEFAULT 0, text VARCHAR(255) DEFAULT '', numGuests INT DEFAULT 0, customer_id INT DEFAULT 0, address_id INT DEFAULT 0,
  fee_group INT DEFAULT 0, assigned_section INT DEFAULT 0, closest_bar_printer INT DEFAULT 3, timestamp INT DEFAULT 0, table_size INT DEFAULT 4,
  hostess_status VARCHAR(10) DEFAULT 'Open',
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));
INSERT INTO tables_info(table_id, x, y, type, table_number, section, assigned_section, table_size) VALUES
  (1,40,40,'S','1',1,1,4), (2,200,40,'S','2',1,1,4), (3,360,40,'R','3',1,1,6), (4,40,220,'S','4',1,1,2),
  (5,200,220,'S','5',1,1,4), (6,40,40,'R','P1',2,2,4), (7,200,40,'R','P2',2,2,4), (8,360,220,'AA','',1,0,0);
-- table 5 holds Bob's open order 1001 (see the pending order below)
UPDATE tables_info SET status = 1, server_id = 2, numGuests = 2, hostess_status = 'Closed' WHERE table_id = 5;

CREATE TABLE tables_orders(table_id INT PRIMARY KEY, order_id INT, ticket_id INT, gratuity VARCHAR(1),
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));
INSERT INTO tables_orders(table_id, order_id, ticket_id, gratuity) VALUES (5,1001,1,'N');

CREATE TABLE tables_assign_sections(section_id INT PRIMARY KEY, section_name VARCHAR(200), employee_id INT, job_id INT,
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));
INSERT INTO tables_assign_sections(section_id, section_name, employee_id, job_id) VALUES (1,'Dining Room',2,1), (2,'Patio',1,1);

-- tables_users and tables_times only grow on the tablet, so the seeded rows carry change mark 0
CREATE TABLE tables_users(table_id INT, user_id INT, transfer VARCHAR(1),
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));
INSERT INTO tables_users VALUES (5,2,'N',0);
CREATE TABLE tables_times(employee_id INT, table_id INT, timestamp INT, status VARCHAR(1));
INSERT INTO tables_times VALUES (2,5,0,'O');

-- ===== Orders ("" bgrg boom beee bric, qpu qpv qpw, orderadder) =====
CREATE TABLE orders_pending(id INT AUTO_INCREMENT (1001) PRIMARY KEY, terminal VARCHAR(255), method VARCHAR(1), paid VARCHAR(1) DEFAULT 'N',
  status VARCHAR(1) DEFAULT 'O', online VARCHAR(1) DEFAULT 'N', ready_date VARCHAR(14), customer_id INT DEFAULT 0, address_id INT DEFAULT 0,
  picked_up VARCHAR(1) DEFAULT 'N', order_num VARCHAR(255), tax_exempt VARCHAR(1) DEFAULT 'N', sched_print VARCHAR(1) DEFAULT 'N',
  scheduled VARCHAR(1) DEFAULT 'N', srv_employee_id INT, srv_name VARCHAR(255), srv_table_id INT DEFAULT 0, srv_num_guests INT DEFAULT 0,
  srv_mac VARCHAR(17), srv_test_id INT DEFAULT 0, srv_flag VARCHAR(10) DEFAULT '',
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));

CREATE TABLE pending_order(unique_id INT AUTO_INCREMENT (5001) PRIMARY KEY, id INT, terminal VARCHAR(255), timestamp INT, itemID INT,
  price DECIMAL(10,2), quantity DECIMAL(11,4), item_name VARCHAR(255), status VARCHAR(1) DEFAULT 'O', ticket INT DEFAULT 1,
  printed VARCHAR(1) DEFAULT 'N', special_id INT DEFAULT 0, print_priority VARCHAR(1) DEFAULT '1', seat INT DEFAULT 1, taxcode INT DEFAULT 0,
  printer1 INT DEFAULT 0, printer2 INT DEFAULT 0, scanned VARCHAR(1) DEFAULT 'N', comp VARCHAR(1) DEFAULT 'N', isApp VARCHAR(1) DEFAULT 'N',
  remove VARCHAR(1) DEFAULT 'N', expedited VARCHAR(1) DEFAULT 'N', isComped VARCHAR(1) DEFAULT 'N', count_sales VARCHAR(1) DEFAULT 'Y',
  oriPrice DECIMAL(10,2), oriUniqueID INT DEFAULT 0, pending VARCHAR(1) DEFAULT 'N', user_id INT DEFAULT 0, giftcard_id INT DEFAULT 0,
  group_id INT DEFAULT 0, to_remove VARCHAR(1) DEFAULT 'N', giftcard_value DECIMAL(10,2) DEFAULT 0, kitchen_id INT DEFAULT 0,
  coup_used VARCHAR(1) DEFAULT 'N', discounted VARCHAR(1) DEFAULT 'N', to_transfer VARCHAR(1) DEFAULT 'N', time_to_fire INT DEFAULT 0,
  fired VARCHAR(1) DEFAULT 'Y', time_fired INT DEFAULT 0, time_printed INT DEFAULT 0, srv_local_id INT DEFAULT 0,
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));

CREATE TABLE pending_options(srv_option_id INT AUTO_INCREMENT PRIMARY KEY, unique_id INT, id INT, terminal VARCHAR(255), timestamp INT,
  optionID INT, price DECIMAL(10,2), option_name VARCHAR(255), status VARCHAR(1) DEFAULT 'O', modifier VARCHAR(5) DEFAULT '',
  oriPrice DECIMAL(10,2), oriUniqueID INT DEFAULT 0, print_priority INT DEFAULT 1, qty_mod INT DEFAULT 1,
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT) ON UPDATE CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));

CREATE TABLE orders_tickets(order_id INT, ticket INT, paid VARCHAR(1) DEFAULT 'N', picked_up VARCHAR(1) DEFAULT 'N', gratuity VARCHAR(1) DEFAULT 'N',
  tax_exempt VARCHAR(1) DEFAULT 'N', cash_paid DECIMAL(10,2) DEFAULT 0, credit_paid DECIMAL(10,2) DEFAULT 0, check_paid DECIMAL(10,2) DEFAULT 0,
  giftcard_paid DECIMAL(10,2) DEFAULT 0, giftcert_paid DECIMAL(10,2) DEFAULT 0, PRIMARY KEY(order_id, ticket));

-- Bob's open order on table 5: a cheeseburger (medium) and a cola
INSERT INTO orders_pending(terminal, method, ready_date, order_num, srv_employee_id, srv_name, srv_table_id, srv_num_guests, srv_mac)
  VALUES ('Pad 1','L','20261213180000','1001',2,'Bob Server',5,2,'02:00:00:00:00:01');
INSERT INTO pending_order(id, terminal, timestamp, itemID, price, quantity, item_name, print_priority, seat, taxcode, printer1, oriPrice, user_id)
  VALUES (1001,'Pad 1',1797184800,100,8.95,1,'Cheeseburger','1',1,1,2,8.95,2), (1001,'Pad 1',1797184800,200,1.95,1,'Cola','3',2,1,3,1.95,2);
INSERT INTO pending_options(unique_id, id, terminal, timestamp, optionID, price, option_name, oriPrice, print_priority)
  VALUES (5001,1001,'Pad 1',1797184800,1001,0,'Medium',0,1);
INSERT INTO orders_tickets(order_id, ticket) VALUES (1001,1);

-- Reason 0 heads the list: the comp popup takes the first position as no reason chosen, so the
-- position it hands on is the reason_id.
CREATE TABLE reasons(reason_id INT, reason_text VARCHAR(255));
INSERT INTO reasons VALUES (0,'Choose a reason'), (1,'Customer changed mind'), (2,'Wrong item'), (3,'Kitchen error');

CREATE TABLE orders_coupons(coupon_id INT, order_id INT, ticket_id INT, date VARCHAR(14), amount DECIMAL(10,2), eod_status VARCHAR(1),
  manager_id INT, employee_id INT, customer_id INT);

CREATE TABLE orders_credit(credit_id INT AUTO_INCREMENT (9001) PRIMARY KEY, order_id INT, invoice_id INT DEFAULT 0, date VARCHAR(14),
  amount DECIMAL(10,2), cardholder VARCHAR(255), issuer VARCHAR(255), approved VARCHAR(255) DEFAULT 'A', error_text VARCHAR(255) DEFAULT '',
  trans_id INT DEFAULT 0, auth_code VARCHAR(15) DEFAULT '', tip_added VARCHAR(1) DEFAULT 'N', user_id INT DEFAULT 0, receipt1 VARCHAR(1) DEFAULT 'N',
  receipt2 VARCHAR(1) DEFAULT 'N', batched VARCHAR(1) DEFAULT 'N', tip DECIMAL(10,2) DEFAULT 0, applied VARCHAR(1) DEFAULT 'N',
  fee_group INT DEFAULT 0, giftcard VARCHAR(1) DEFAULT 'N', giftcard_num VARCHAR(55) DEFAULT '', offline VARCHAR(1) DEFAULT 'N',
  offline_trans_id INT DEFAULT 0, ocpp_term VARCHAR(50) DEFAULT '', proc_type VARCHAR(50) DEFAULT '', transaction_token VARCHAR(255) DEFAULT '',
  acq_ref_data VARCHAR(255) DEFAULT '', srv_local_credit_id INT DEFAULT 0);

-- Payments: one row per invoice paid on a tablet (P1, K2)
CREATE TABLE invoices(invoice_id INT AUTO_INCREMENT (7001) PRIMARY KEY, order_id INT, ticket_id INT, mac_address VARCHAR(17),
  tablet_invoice_id INT, employee_id INT, method VARCHAR(50), table_id INT DEFAULT 0, num_guests INT DEFAULT 0, printer VARCHAR(255),
  subtotal DECIMAL(10,2), tax_amount DECIMAL(10,2), discount DECIMAL(10,2), total DECIMAL(10,2), change_amt DECIMAL(10,2),
  gratuity DECIMAL(10,2), date VARCHAR(14), till INT, cash_paid DECIMAL(10,2), credit_paid DECIMAL(10,2), giftcard_paid DECIMAL(10,2),
  check_paid DECIMAL(10,2), payments_tips VARCHAR(255) DEFAULT '', closed VARCHAR(1));
-- De-duplication per tablet: which local invoice / local order number was already taken (cleared by FRESHSTART)
CREATE TABLE tablet_invoices(mac_address VARCHAR(17), invoice_id INT, server_invoice_id INT);
CREATE TABLE tablet_received_orders(mac_address VARCHAR(17), test_id INT, order_id INT);

-- Guest checks sent to the receipt printer (basicConnecter)
CREATE TABLE print_jobs(job_id INT AUTO_INCREMENT PRIMARY KEY, mac_address VARCHAR(17), order_id INT, guest_check VARCHAR(255),
  srv_changed BIGINT DEFAULT CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT));

-- Gift cards (giftcard:<number>)
CREATE TABLE giftcards(giftcard_num VARCHAR(55) PRIMARY KEY, balance DECIMAL(10,2), active VARCHAR(1));
INSERT INTO giftcards VALUES ('6006491234567890',25.00,'Y'), ('6006490000000001',0.00,'Y'), ('6006499999999999',50.00,'N');

-- ===== Coupons (brej etja pema bnms aadf) =====
CREATE TABLE coupon_hours(coupon_id INT, mon_start VARCHAR(4), mon_end VARCHAR(4), tues_start VARCHAR(4), tues_end VARCHAR(4),
  wed_start VARCHAR(4), wed_end VARCHAR(4), thur_start VARCHAR(4), thur_end VARCHAR(4), fri_start VARCHAR(4), fri_end VARCHAR(4),
  sat_start VARCHAR(4), sat_end VARCHAR(4), sun_start VARCHAR(4), sun_end VARCHAR(4));
INSERT INTO coupon_hours VALUES (1,'0000','2359','0000','2359','0000','2359','0000','2359','0000','2359','0000','2359','0000','2359'),
  (2,'1500','1800','1500','1800','1500','1800','1500','1800','1500','1800','1500','1800','1500','1800'),
  (3,'0000','2359','0000','2359','0000','2359','0000','2359','0000','2359','0000','2359','0000','2359');
CREATE TABLE coupons_advanced(coupon_id INT, title VARCHAR(255), details VARCHAR(255), code VARCHAR(40), type VARCHAR(2),
  type_variable VARCHAR(255), type_per INT, condition_coup VARCHAR(2), condition_variable VARCHAR(255), condition_amount INT, num_uses INT,
  num_used INT, userID INT, restaurant_id INT, expiration_date VARCHAR(8), other_specials VARCHAR(1), start_date VARCHAR(8), manager VARCHAR(1),
  multiple VARCHAR(1), maxvalue DECIMAL(10,2), vip VARCHAR(1), cat_id INT, taxable VARCHAR(1));
INSERT INTO coupons_advanced VALUES
  (1,'10% Off','Ten percent off the order','TENOFF','P','10',0,'N','',0,0,0,0,1,'20991231','Y','20260101','N','N',0.00,'N',1,'Y'),
  (2,'Happy Hour Beer','A dollar off each draft','HAPPY','A','1.00',1,'I1','',1,0,0,0,1,'20991231','Y','20260101','N','Y',0.00,'N',2,'Y'),
  (3,'Free Drink','A free soft drink with a burger','FREEDRINK','F1','',100,'I1','',1,0,0,0,1,'20991231','N','20260101','Y','N',2.25,'N',1,'N');
CREATE TABLE coupons_category(cat_id INT, name VARCHAR(255));
INSERT INTO coupons_category VALUES (1,'Everyday'), (2,'Happy Hour');
CREATE TABLE coupons_condition_items(coupon_id INT, item_id INT);
INSERT INTO coupons_condition_items VALUES (2,210), (3,100), (3,101);
CREATE TABLE coupons_receive_items(coupon_id INT, item_id INT);
INSERT INTO coupons_receive_items VALUES (2,210), (3,200), (3,201);

-- ===== Kiosk (eded efef egeg, images) =====
CREATE TABLE tablet_kiosk_cat(cat_id INT, cat_name VARCHAR(255), active VARCHAR(1));
INSERT INTO tablet_kiosk_cat VALUES (1,'Burgers','Y'), (2,'Drinks','Y');
CREATE TABLE tablet_kiosk_items(kiosk_id INT, item_id INT, display_type VARCHAR(1), location INT, cat_id INT, image VARCHAR(255),
  active VARCHAR(1), timestamp INT, name_text_color VARCHAR(8), background_color VARCHAR(8), name_text_size INT, desc_text_size INT,
  price_text_size INT, desc_text_color VARCHAR(8), price_text_color VARCHAR(8), col INT);
INSERT INTO tablet_kiosk_items VALUES
  (1,100,'D',1,1,'k_cheeseburger.png','Y',1,'FFFFFF','C0392B',24,16,20,'EEEEEE','F4D03F',1),
  (2,101,'D',2,1,'k_veggieburger.png','Y',1,'FFFFFF','27AE60',24,16,20,'EEEEEE','F4D03F',2),
  (3,200,'B',1,2,'k_cola.png','Y',1,'FFFFFF','2471A3',24,16,20,'EEEEEE','F4D03F',1),
  (4,201,'B',2,2,'k_icedtea.png','Y',1,'FFFFFF','8E6E3C',24,16,20,'EEEEEE','F4D03F',2);
CREATE TABLE settings_tablet_kiosk(display_cat VARCHAR(1), select_cat VARCHAR(1), items_per_line INT, background_color VARCHAR(8),
  background_gradiant_dir VARCHAR(1), background_gradiant_color VARCHAR(8), background_img VARCHAR(255), logo VARCHAR(255), timestamp INT,
  first_cat INT, option_item_desc VARCHAR(1), option_recommended_items VARCHAR(1), cat_text_size INT, menu_cat_img VARCHAR(255),
  myorder_img VARCHAR(255), option_background_color VARCHAR(8), option_name_size INT, option_name_color VARCHAR(8), option_desc_size INT,
  option_desc_color VARCHAR(8), option_price_size INT, option_price_color VARCHAR(8), option_title_size INT, option_title_color VARCHAR(8),
  option_size INT, option_color VARCHAR(8), add_item_img VARCHAR(255), checkout_arrow_img VARCHAR(255), checkout_arrow_dir INT,
  screen_saver_img VARCHAR(255), screen_saver_color VARCHAR(8), screen_saver_logo VARCHAR(1), checkout_img VARCHAR(255), total_text_size INT,
  checkout_text_color VARCHAR(8), checkout_background_color VARCHAR(8), timeout INT, cat_img VARCHAR(255), add_img VARCHAR(255),
  cancel_img VARCHAR(255));
INSERT INTO settings_tablet_kiosk VALUES ('Y','Y',2,'1B2631','V','34495E','k_background.png','k_logo.png',1,
  1,'Y','Y',22,'k_menu_cat.png','k_myorder.png','FDFEFE',20,'1B2631',14,'566573',18,'196F3D',22,'1B2631',
  18,'1B2631','k_add_item.png','k_checkout_arrow.png',0,'k_screen_saver.png','000000','Y','k_checkout.png',24,
  'FFFFFF','196F3D',60,'k_cat.png','k_add.png','k_cancel.png');

-- Image files served under /ordercounter/images/: each a solid PNG of the given colour
CREATE TABLE images(file_name VARCHAR(255) PRIMARY KEY, color VARCHAR(6), width INT, height INT);
INSERT INTO images VALUES ('k_cheeseburger.png','C0392B',64,64), ('k_veggieburger.png','27AE60',64,64), ('k_cola.png','2471A3',64,64),
  ('k_icedtea.png','8E6E3C',64,64), ('k_background.png','1B2631',64,64), ('k_logo.png','F4D03F',64,32), ('k_menu_cat.png','5DADE2',48,48),
  ('k_myorder.png','E67E22',48,48), ('k_add_item.png','27AE60',48,48), ('k_checkout_arrow.png','196F3D',48,48),
  ('k_screen_saver.png','000000',64,64), ('k_checkout.png','196F3D',48,48), ('k_cat.png','5DADE2',48,48), ('k_add.png','27AE60',32,32),
  ('k_cancel.png','C0392B',32,32);
