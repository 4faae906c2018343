// The start: plays the Flutter engine's and the Dart app's part for the plugin under Robolectric.
// It reads Dart's calls from the file named by -Dcalls, one a line:
//   <channel> <method> [JSON arguments]   Dart calls method on channel (qr_short_sdk, or a view's)
//   create <viewType> <JSON arguments>    a platform view of that type is created and laid out
//   wait <seconds>                        that many seconds pass on the main looper
//   dispose <viewId>                      the platform view is disposed
// $short stands for the last "short" that requestShortDetail answered, as a JSON string.
// After each line it prints the answer and every call that the platform side made to Dart.

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.qr.shortDrama.qr_short_sdk.QrShortSdkPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        // utilcodex's LogUtils reads /proc/<pid>/cmdline, and Robolectric's pid is 0.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlutterEngine engine = new FlutterEngine();
        QrShortSdkPlugin plugin = new QrShortSdkPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), engine, engine));
        plugin.onAttachedToActivity(() -> activity);
        String lastShort = "";
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.replace("$short", JSONObject.quote(lastShort)).split(" ", 3);
            Object args = words.length > 2 ? dart(new JSONTokener(words[2]).nextValue()) : null;
            switch (words[0]) {
                case "create":
                    System.out.println("= view id " + engine.createView(activity, words[1], args));
                    break;
                case "wait":
                    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                    break;
                case "dispose":
                    engine.disposeView(Integer.parseInt(words[1]));
                    break;
                default:
                    FlutterEngine.Reply reply = engine.call(words[0], words[1], args);
                    shadowOf(getMainLooper()).idle();
                    System.out.println("= " + reply);
                    if (reply.value instanceof Map && ((Map<?, ?>) reply.value).get("short") != null) {
                        lastShort = (String) ((Map<?, ?>) reply.value).get("short");
                    }
            }
            shadowOf(getMainLooper()).idle();
            engine.toDart.forEach(call -> System.out.println("  to Dart: " + call));
            engine.toDart.clear();
        }
    }

    /** JSON as Dart sends it: maps, lists, an integer as an Integer and a decimal as a Double. */
    static Object dart(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (String key : (Iterable<String>) object::keys) {
                map.put(key, dart(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(dart(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
