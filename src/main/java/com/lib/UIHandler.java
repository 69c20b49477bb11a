/*
 * Posts messages to one shared Handler on the application's main looper and broadcasts them to
 * every registered callback. Registering and unregistering also travel as messages, so the
 * callback list changes only on the main thread and in queue order with other sends. A builder
 * instance carries what, arg1, arg2 and obj until send or sendDelayed. It also hands out view ids
 * from an atomic counter.
 */
package com.lib;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public  class UIHandler {

    static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * 给一个view生成一个id
     */
    public static int generateViewId() {
        // The loop retries whenever another thread changes the counter between get and
        // compareAndSet; it returns the value before the increment, and after 0x00FFFFFF the next
        // id is 1.
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Reserved message codes Integer.MIN_VALUE and MIN_VALUE + 1; any other msgType is broadcast,
     * but these two would be treated as register or unregister commands.
     */
    private static final int REGISTER=Integer.MIN_VALUE;
    private static final int UNREGISTER=-2147483647;


    public static UIHandler create(int msgType){
        return new UIHandler(msgType);
    }
    public static void remove(int msgType){
        handler.removeMessages(msgType);
    }

    /**
     * Created when the class initializes, so BaseApplication.getInstance() must be ready before
     * UIHandler is first used.
     */
    private static Handler handler=new Handler(BaseApplication.getInstance().getContext().getMainLooper()) {
        private  ArrayList<ICallback>  callbacks=new ArrayList<>();
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==REGISTER){
                callbacks.add((ICallback) msg.obj);
            }else if(msg.what==UNREGISTER){
                callbacks.remove(msg.obj);
            }else{
                // Walks from the end, so the most recently registered callback is called first; a
                // callback registered twice gets each message twice, and one unregister removes
                // only one entry.
                int i=callbacks.size();
                while (--i>=0){
                    callbacks.get(i).handler(msg);
                }
            }
        }
    };

    int arg1;
    int arg2;
    private Object obj;
    private final int what;


    public UIHandler(int what) {
        this.what = what;
    }

    public static void register(ICallback  callback){
        UIHandler.create(REGISTER).obj(callback).send();
    }
    public static void unregister(ICallback  callback){
        UIHandler.create(UNREGISTER).obj(callback).send();
    }

    public UIHandler arg1(int arg1) {
        this.arg1 = arg1;
        return this;
    }

    public UIHandler arg2(int arg2) {
        this.arg2 = arg2;
        return this;
    }

    public UIHandler obj(Object obj) {
        this.obj = obj;
        return this;
    }
    public int getArg1() {
        return arg1;
    }

    public UIHandler setArg1(int arg1) {
        this.arg1 = arg1;
        return this;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public void send() {
        // The message is obtained without a target; sendMessage assigns this shared handler as the
        // target.
        handler.sendMessage(Message.obtain(null,what,arg1,arg2,obj));
    }

    public void sendDelayed(long delayMillis){
        handler.sendMessageDelayed(Message.obtain(null,what,arg1,arg2,obj),delayMillis);
    }



    public interface ICallback{
        void handler( Message msg);
    }
}
