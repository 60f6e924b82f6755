// Stand-in for OkHttpFinal's file download callback (served by no registry; the callers name it
// cn.finalteam.a.d_2). Every method is called on the main thread and does nothing here:
// a() start, a(progress, networkSpeed) progress in percent and bytes per second, b() failure,
// c() done.
package cn.finalteam.a;

public class d_2 {

    public void a() {
    }

    public void a(int progress, long networkSpeed) {
    }

    public void b() {
    }

    public void c() {
    }
}
