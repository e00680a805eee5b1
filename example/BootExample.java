package example;

import com.yunos.boot.HttpClient;
import com.yunos.boot.PhoneServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does an app's part under Robolectric: activates a seller's device on the back end that
 * -Dboot.server names and queries the seller's service status, printing each answer.
 * Run it with: mvn -B test -Dtest=BootExample -Dboot.server=URL -Dseller=ID -Ddevice=ID
 */
@RunWith(RobolectricTestRunner.class)
public class BootExample {

    @Test
    public void run() {
        String seller = System.getProperty("seller");
        String device = System.getProperty("device");
        System.out.println("activeService: " + PhoneServiceManager.activeService(seller, device));
        print("activeServiceData", PhoneServiceManager.activeServiceData(seller, device));
        System.out.println("getServiceList: " + PhoneServiceManager.getServiceList(seller));
        print("getServiceListData", PhoneServiceManager.getServiceListData(seller));
    }

    private static void print(String call, HttpClient.ResponseData data) {
        System.out.println(call + ": " + data
                + (data == null ? "" : " (status " + data.getStatus() + ")"));
    }
}
