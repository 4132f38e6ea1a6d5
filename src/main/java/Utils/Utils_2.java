package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils_2 {

    //Verifica daca exista o retea activa si conectata.
    public boolean isOnline(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                result = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    //Redimensioneaza imaginea ca sa incapa in maxWidth x maxHeight, pastrand proportiile.
    public Bitmap Resize(Bitmap image, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        int width = Math.max(1, Math.round(image.getWidth() * ratio));
        int height = Math.max(1, Math.round(image.getHeight() * ratio));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
