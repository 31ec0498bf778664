package unionpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay SDK's pay screen: closes at once with RESULT_OK when UnionPay.paid,
 * RESULT_CANCELED otherwise.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(UnionPay.paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
