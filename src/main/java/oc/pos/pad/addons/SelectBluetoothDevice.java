package oc.pos.pad.addons;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import oc.pos.pad.ColorSchemes;
import oc.pos.pad.OCpreferences;
import oc.pos.pad.R;

/**
 * Lists the paired Bluetooth devices and, after Scan, the ones found nearby. Picking one returns
 * RESULT_OK with its address in the EXTRA_DEVICE_ADDRESS extra; leaving returns RESULT_CANCELED.
 * Started for a result (request code 1) by the order, payment and kiosk screens to choose the
 * MagTek reader.
 */
public class SelectBluetoothDevice extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter adapter;
	private ArrayAdapter<String> pairedDevices;
	private ArrayAdapter<String> newDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first so that every exit before a pick, including the Bluetooth-off finish, reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			finish();
			// Returning here leaves the lists and the receiver unset, which onDestroy checks.
			return;
		}

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Scan button hides itself, so discovery is started only once per visit.
				v.setVisibility(View.GONE);
				doDiscovery();
			}
		});

		// Rows are "name\naddress", in the colour scheme's device row layout.
		int row = ColorSchemes.getColorScheme(new OCpreferences(this).getColorScheme(), 103);
		pairedDevices = new ArrayAdapter<String>(this, row);
		newDevices = new ArrayAdapter<String>(this, row);

		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(pairedDevices);
		pairedList.setOnItemClickListener(DEVICE_LISTENER);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(DEVICE_LISTENER);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered only when Bluetooth is on; onDestroy unregisters it under the same condition.
		registerReceiver(receiver, filter);

		for (BluetoothDevice device : adapter.getBondedDevices()) {
			pairedDevices.add(device.getName() + "\n" + device.getAddress());
		}
		if (pairedDevices.getCount() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
		} else {
			// This placeholder row has no newline, so the click listener ignores it.
			pairedDevices.add(getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists and the receiver exist only when Bluetooth was on.
		if (pairedDevices != null) {
			// Discovery runs on the adapter, not the activity, and would go on after the activity
			// is gone.
			adapter.cancelDiscovery();
			unregisterReceiver(receiver);
		}
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A scan that is already running is cancelled so that this one starts fresh.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener DEVICE_LISTENER = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			adapter.cancelDiscovery();
			String row = ((TextView) v).getText().toString();
			// The "none paired" and "none found" rows hold no address.
			if (row.indexOf('\n') < 0) {
				return;
			}
			Intent intent = new Intent();
			// The text after the last newline is the address, so a name that contains a newline
			// still yields it.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.lastIndexOf('\n') + 1));
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are already in the first list.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					newDevices.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(R.string.select_device);
				// none_found is added only when a scan ends with no unpaired device listed.
				if (newDevices.getCount() == 0) {
					newDevices.add(getText(R.string.none_found).toString());
				}
			}
		}
	};

}
