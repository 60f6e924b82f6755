package com.cyralin.eastfirst.utils.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** What a favourite call handed back. */
    static class Result extends BaseAsyncTask<Boolean> {
        Boolean value;

        @Override
        public void onNext(Boolean b) {
            value = b;
        }
    }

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
        for (Class<?> type : new Class<?>[]{FavoritesDao.class, FavoritesManager.class, AccountManager.class,
                NotifyObservable.class}) {
            java.lang.reflect.Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static TopNewsInfo news(String json) {
        return new Gson().fromJson(json, TopNewsInfo.class);
    }

    public static void signIn(Context context, String accid) {
        LoginInfo info = new LoginInfo();
        info.setAccid(accid);
        AccountManager.getInstance(context).saveLoginInfo(context, info);
    }

    @Test
    public void aGuestsFavoriteIsKeptOnTheDeviceOnly() {
        String json = "{\"url\":\"http://n.example/a/1.html\",\"topic\":\"T\",\"type\":\"shehui\"}";
        Result added = new Result();
        FavoritesManager.getInstance().addFavorite(news(json), added);
        assertEquals(Boolean.TRUE, added.value);
        assertTrue(FavoritesManager.getInstance().isFavorited(news(json)));

        Result removed = new Result();
        FavoritesManager.getInstance().toggleFavorite(news(json), removed);
        assertEquals(Boolean.TRUE, removed.value);
        assertFalse(FavoritesManager.getInstance().isFavorited(news(json)));
        assertEquals(0, stub.received("/collection/putnews").size() + stub.received("/collection/delete").size());
    }

    @Test
    public void aSignedInUsersAddAndDeleteReachTheServiceAndTheStore() {
        signIn(context, "u1");
        String json = "{\"url\":\"http://n.example/a/v1.html\",\"topic\":\"V\",\"videonews\":\"1\",\"isvideo\":1}";
        Result added = new Result();
        FavoritesManager.getInstance().addFavorite(news(json), added);

        BackendStub.Request put = stub.received("/collection/putnews").get(0);
        assertEquals("u1", put.param("accid"));
        assertEquals("video", put.param("ch"));
        assertEquals("http://n.example/a/v1.html", put.param("newsurl"));
        assertEquals(Boolean.TRUE, added.value);
        assertEquals("c1", FavoritesDao.getInstance(context).queryAll().get(0).getColumn());

        Result removed = new Result();
        FavoritesManager.getInstance().toggleFavorite(news(json), removed);
        assertEquals("c1", stub.received("/collection/delete").get(0).param("column"));
        assertEquals(Boolean.TRUE, removed.value);
        assertFalse(FavoritesManager.getInstance().isFavorited(news(json)));
    }

    @Test
    public void aFailedServiceAddLeavesNothingStored() {
        signIn(context, "u1");
        ApiServiceFactory.setBackendUrl("http://127.0.0.1:1");
        Result added = new Result();
        final Throwable[] error = new Throwable[1];
        FavoritesManager.getInstance().addFavorite(news("{\"url\":\"http://n.example/a/2.html\"}"),
                new BaseAsyncTask<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }
                });
        assertTrue(error[0] != null);
        assertTrue(FavoritesDao.getInstance(context).queryAll().isEmpty());
    }
}
