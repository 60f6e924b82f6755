package tmpfu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class TmpFuDownloadTest {
    @Test
    public void download() throws Exception {
        BackendStub stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        final List<String> events = new ArrayList<>();
        File target = new File(System.getProperty("java.io.tmpdir"), "fu_dl.apk");
        target.delete();
        new HttpUtils().download("https://down.example/apk/demo.apk", target.getPath(), true, false, new RequestCallBack<File>() {
            public void onStart() { events.add("start"); }
            public void onLoading(long t, long c, boolean u) { events.add("p" + (c * 100 / t)); }
            public void onSuccess(ResponseInfo<File> r) { events.add("ok " + r.result.length()); }
            public void onFailure(HttpException e, String m) { events.add("fail " + m); }
        });
        for (int i = 0; i < 100 && (events.isEmpty() || !events.get(events.size() - 1).startsWith("ok") && !events.get(events.size()-1).startsWith("fail")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("EVENTS " + events.subList(0, Math.min(5, events.size())) + " ... " + events.get(events.size() - 1) + " size " + events.size());
        stub.stop();
        assertTrue(events.get(events.size() - 1).startsWith("ok"));
    }
}
