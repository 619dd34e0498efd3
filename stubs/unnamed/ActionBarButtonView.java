// Stand-in for the AllPlay click SDK's action bar button (the SDK is not served), under the name its
// coloured variants extend: the AllPlay button with the action bar's icon in the normal state.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

public class ActionBarButtonView extends AllPlayButtonView {
    public ActionBarButtonView(Context context) {
        super(context);
    }

    public ActionBarButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showNormalImage() {
        showNormalIcon();
    }

    protected void showNormalIcon() {
        setImageResource(R.drawable.btn_allplay_actionbar_normal_white);
    }
}
