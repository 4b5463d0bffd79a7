/*
 * Pings a list of hosts in parallel and reports the single fastest one. ping submits one task per
 * URL to a five-thread pool. Each task records the averaged ping time through the synchronized
 * addResponseTime, or the maximum float when the host cannot be resolved. When as many results as
 * URLs have arrived, analysisResponseTime picks the lowest time. The listener then gets that URL,
 * or an empty string when even the best time is 300 or more.
 */
package com.quamevo.zcsdk.ping;

import android.util.Log;

import com.quamevo.zcsdk.utils.LogUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingManager {

    /**
     * The pool is shut down once a round completes, so each instance serves a single ping call; a
     * later call has its submissions rejected by the pool.
     */
    private ExecutorService executorService= Executors.newFixedThreadPool(5);
    private String[] mUrls;
    private List<ResponseTime> list;
    private boolean isEnd;
    public interface PingManagerListener{
        void onFinished(String url);
    }
    public PingManager(String[] urls) {
        mUrls=urls;
    }

    public void ping(final PingManagerListener pingManagerListener){
        isEnd=false;
        // The list is reset for each round. With an empty URL array no task is submitted and the
        // listener is never called.
        list = Collections.synchronizedList(new LinkedList<ResponseTime>());
        for (int i = 0; i < mUrls.length; i++) {
            executorService.submit(new PingTask(mUrls[i],pingManagerListener));
        }
    }

    private class PingTask implements Runnable{
        private String mUrl;
        private PingManagerListener mPingManagerListener;
        public PingTask(String url, PingManagerListener pingManagerListener){
            mUrl=url;
            mPingManagerListener=pingManagerListener;
        }

        @Override
        public void run() {
            doPing(mUrl,mPingManagerListener);
        }
    }


    private void doPing(final String url, final PingManagerListener pingManagerListener) {
        try {
            final long startTime=System.currentTimeMillis();
            Log.d("Ping","url: "+url+";startTime: "+startTime);
            Ping.onAddress(url).setTimeOutMillis(1000).setTimes(3).doPing(new Ping.PingListener() {
                @Override
                public void onResult(PingResult pingResult) {

                }

                // Only the averaged time is recorded. The elapsed wall time is only logged, and
                // the per-result callback above is ignored.
                @Override
                public void onFinished(float avgTime) {
                    long consumedTime=System.currentTimeMillis()-startTime;
                    LogUtils.d("url: "+url+";consumed time: "+consumedTime);
                    addResponseTime(new ResponseTime(url,avgTime),pingManagerListener);
                }
            });
        } catch (UnknownHostException e) {
            // An unresolvable host counts as the slowest possible time, so it is never chosen.
            addResponseTime(new ResponseTime(url,Float.MAX_VALUE),pingManagerListener);
            e.printStackTrace();
        }
    }
    /**
     * Synchronized so that each add and size check run one at a time. Only the call that adds the
     * final expected entry sees the sizes match, so the listener fires once per round, on the
     * thread that delivers that last result.
     */
    private synchronized void addResponseTime(ResponseTime responseTime,PingManagerListener pingManagerListener) {
        list.add(responseTime);
        if (list.size()==mUrls.length){
            ResponseTime fastest=analysisResponseTime();
            if (fastest==null){
                pingManagerListener.onFinished("");
            }else{
                pingManagerListener.onFinished(fastest.getUrl());
            }
            executorService.shutdown();
        }
    }

    private ResponseTime analysisResponseTime(){
        // Sorts a copy so the shared list keeps its arrival order.
        List<ResponseTime> resultList = Collections.synchronizedList(new ArrayList<ResponseTime>(list));
        Collections.sort(resultList, new Comparator<ResponseTime>() {
            @Override
            public int compare(ResponseTime lhs, ResponseTime rhs) {
                float lhsTime=lhs.getResponseTime();
                float rhsTime=rhs.getResponseTime();
                // Sorts ascending by time. Example: 120, 450 and an unresolved host sort as 120,
                // 450, max float. 120 is below 300, so its URL is returned, whereas a best time of
                // 320 returns null.
                return lhsTime>rhsTime?1:lhsTime==rhsTime?0:-1;
            }
        });
        LogUtils.d("responseTime: "+resultList.get(0).getResponseTime());
        if (resultList.get(0).getResponseTime()<300){
            return resultList.get(0);
        }else{
            return null;
        }

    }
}
