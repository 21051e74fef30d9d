package oc.pos.pad.services;

import android.app.Service;

/**
 * Service subclass whose shown job is to hold the fixed SQL used to seed the table layout.
 */
public class ocdbQuery extends Service {

    // Seeds the default table layout and its single section.
    public void startingTables() {
        // Sixteen rows form a 4 by 4 grid: x steps about 200 (31, 231, 431, 631) and y steps 120
        // (31, 151, 271, 391), so table 7 sits at column 3, row 2. Every statement ends in ";;",
        // so any row added or removed must keep that terminator or the batch stops matching the
        // format of its neighbours. table_id values come in two runs, 3021–3028 and 3948–3955, so
        // they are not derived from table_number and must stay distinct on their own. Only tables
        // 1–8 carry assigned_section 1 and closest_bar_printer 1; tables 9–16 carry 0 in both. All
        // rows use section 1, the id seeded in the second batch.
        String 
        bigsql =

"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3021, 31, 31, 0,'KK','1', 1, 0,'', 0, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3022, 230, 31, 0,'KK','2', 1, 0,'', 1, 0, 0, 0, 1, 1, 0, 8)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3023, 431, 31, 1,'KK','3', 1, 0,'', 3, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3024, 631, 31, 0,'KK','4', 1, 0,'', 5, 0, 0, 0, 1, 1, 0, 3)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3025, 31, 151, 1,'KK','5', 1, 0,'', 2, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3026, 231, 151, 1,'KK','6', 1, 0,'', 2, 0, 0, 0, 1, 1, 0, 2)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3027, 431, 151, 1,'KK','7', 1, 0,'', 2, 0, 0, 0, 1, 1, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3028, 631, 151, 0,'KK','8', 1, 0,'', 0, 0, 0, 0, 1, 1, 0, 8)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3948, 31, 271, 0,'KK','9', 1, 0,'', 1, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3949, 231, 271, 0,'KK','10', 1, 0,'', 0, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3950, 431, 270, 0,'KK','11', 1, 0,'', 5, 0, 0, 0, 0, 0, 0, 8)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3951, 631, 271, 0,'KK','12', 1, 0,'', 2, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3952, 31, 391, 1,'KK','13', 1, 0,'', 2, 0, 0, 0, 0, 0, 0, 4)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3953, 231, 391, 0,'KK','14', 1, 0,'', 0, 0, 0, 0, 0, 0, 0, 12)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3954, 431, 391, 0,'KK','15', 1, 0,'', 1, 0, 0, 0, 0, 0, 0, 6)" +
";;" +
"INSERT INTO tables_info " +
"(table_id, x, y, status, type, table_number, section, server_id, text, numGuests, customer_id, address_id, fee_group, assigned_section, closest_bar_printer, timestamp, table_size) " +
"VALUES " +
"" +
"(3955, 631, 391, 0,'KK','16', 1, 0,'', 0, 0, 0, 0, 0, 0, 0, 6)" +
";;";
        // The whole layout goes in as one string, so every row is handed over in a single call.
        nrq(bigsql);
        // section_id 1 here matches the section value in every seeded table row; changing one
        // without the other leaves the tables pointing at a different section id.
        bigsql = 
"INSERT INTO tables_sections " + 
"(section_id, section_name, scale) " + 
"VALUES " + 
"(1,'Standard', 1)" +
";;";
        // Same ";;" terminator as the table batch, sent as a second, separate call.
        nrq(bigsql);
    }
}
