package OkHttpHandler;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

    /**
     * Parses Date fields from JSON. Gson uses a JsonDeserializer only in fromJson, so toJson calls
     * made with it still write Dates in Gson's default format.
     */
    public class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
                context) throws JsonParseException {
            // The string is read as "yyyy-MM-dd'T'HH:mm:ss" in GMT. DateFormat.parse(String) stops
            // once the pattern is matched, so trailing fractional seconds or a zone suffix are
            // ignored rather than rejected. Text that fails at the start becomes a null Date, and
            // the rest of the message still parses.
            String data = json.getAsString();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                return df.parse(data);
            } catch (ParseException e) {
                System.err.println(e.getMessage());
            }
            return null;
        }
    }
