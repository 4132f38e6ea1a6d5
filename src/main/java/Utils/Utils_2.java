package Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.application.serviciiclient.NetworkStateReceiver;

public class Utils_2 {

    //Verifica daca exista o retea activa si conectata, cum decide si NetworkStateReceiver.
    public boolean isOnline(Context context) {
        return new NetworkStateReceiver().isOnline(context);
    }

    //Redimensioneaza imaginea ca sa incapa in maxWidth x maxHeight, pastrand proportiile.
    public Bitmap Resize(Bitmap image, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        int width = Math.max(1, Math.round(image.getWidth() * ratio));
        int height = Math.max(1, Math.round(image.getHeight() * ratio));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
