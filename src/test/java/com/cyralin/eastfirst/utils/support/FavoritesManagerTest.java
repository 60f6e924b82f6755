/*
 * Tests that FavoritesManager.addFavorite keeps nothing locally when the service call fails. Setup
 * runs Rx io work immediately and nulls the app-wide singletons before pointing the API at a
 * BackendStub. The test signs a user in, switches the url to an address where the request is
 * expected to fail, and then checks that the error callback fired and that FavoritesDao is empty.
 */
package com.cyralin.eastfirst.utils.support;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.local.db.dao.FavoritesDao;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    private BackendStub stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        resetSingletons();
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        resetSingletons();
    }

    /** Drops the app-wide singletons, which outlive one test's application. */
    public static void resetSingletons() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{FavoritesDao.class, FavoritesManager.class, AccountManager.class,
                NotifyObservable.class}) {
            java.lang.reflect.Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Builds an item from JSON with Gson, so a test sets only the fields it needs.
     */
    static TopNewsInfo news(String json) {
        return new Gson().fromJson(json, TopNewsInfo.class);
    }

    /**
     * Signs in by saving a LoginInfo that holds only the account id.
     */
    public static void signIn(Context context, String accid) {
        LoginInfo info = new LoginInfo();
        info.setAccid(accid);
        AccountManager.getInstance(context).saveLoginInfo(context, info);
    }

    @Test
    public void aFailedServiceAddLeavesNothingStored() {
        signIn(context, "u1");
        // Port 1 on localhost is expected to be unreachable, so the add request fails.
        ApiServiceFactory.setBackendUrl("http://127.0.0.1:1");
        // A one-element array lets the anonymous callback record the error. With io work running
        // immediately, the test expects the callback to have run by the time addFavorite returns.
        final Throwable[] error = new Throwable[1];
        FavoritesManager.getInstance().addFavorite(news("{\"url\":\"http://n.example/a/2.html\"}"),
                new BaseAsyncTask<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }
                });
        assertTrue(error[0] != null);
        // A failed service add must not leave a local copy behind.
        assertTrue(FavoritesDao.getInstance(context).queryAll().isEmpty());
    }
}
