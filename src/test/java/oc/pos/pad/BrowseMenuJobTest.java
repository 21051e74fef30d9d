/*
 * Drives the order screen reached by loginToGo through its category buttons, menu buttons and
 * Change Category, and after each press compares the button labels in the category and item
 * holders with the lists expected from the back office's data. With this data, view 2 of the
 * category holder is Drinks and view 20 of the item holder is Soft Drinks.
 */
package oc.pos.pad;

import static oc.pos.pad.ViewLabels.labels;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Category buttons, menu buttons and Change Category show the buttons of what was chosen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseMenuJobTest extends OrderScreenSteps {

    @Test
    public void categoriesMenusAndCategoryPages() {
        OrderActivity order = loginToGo();
        assertEquals(Arrays.asList("Food", "Drinks"), labels(order.findViewById(R.id.categoryHolder2)));
        assertEquals(Arrays.asList("Burgers", "Salads"), labels(order.findViewById(R.id.itemsHolder2)));

        // Clicking the second category replaces the menus in the item holder with that category's
        // menus.
        click(order.findViewById(R.id.categoryHolder2), 2);
        assertEquals(Arrays.asList("Soft Drinks", "Beer"), labels(order.findViewById(R.id.itemsHolder2)));
        // A menu's items are shown in the same holder that showed the menus.
        click(order.findViewById(R.id.itemsHolder2), 20);
        assertEquals(Arrays.asList("Cola", "Iced Tea"), labels(order.findViewById(R.id.itemsHolder2)));

        // Change Category moves to the next page that has categories (page 2), then wraps to page 1
        click(order.findViewById(R.id.seats), R.id.change_category);
        assertEquals(Arrays.asList("Desserts"), labels(order.findViewById(R.id.categoryHolder2)));
        assertEquals(Arrays.asList("Pies"), labels(order.findViewById(R.id.itemsHolder2)));
        // Pressed on the last page that has categories, it brings back the first page's categories
        // together with their first category's menus.
        click(order.findViewById(R.id.seats), R.id.change_category);
        assertEquals(Arrays.asList("Food", "Drinks"), labels(order.findViewById(R.id.categoryHolder2)));
        assertEquals(Arrays.asList("Burgers", "Salads"), labels(order.findViewById(R.id.itemsHolder2)));
    }
}
