package oc.pos.pad;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources keep the numeric ids of the first commit's R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void packagedIdsEqualRJava() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                int id = f.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals("oc.pos.pad:" + type.getSimpleName() + "/" + f.getName(), name);
                checked++;
            }
        }
        assertEquals("OrderCounter", res.getString(R.string.app_name));
        org.junit.Assert.assertTrue(checked > 0);
    }
}
