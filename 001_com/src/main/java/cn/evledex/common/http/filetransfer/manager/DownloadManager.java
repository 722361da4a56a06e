/*
 * Keeps class-wide static registries of download tasks and decides when each one starts. Every
 * added task goes into downloadTaskList. A normal-priority task starts only while fewer than two
 * are in downloadingTaskList; otherwise it waits in ready state until a removal frees a slot and
 * the list is rescanned in insertion order. Max-priority tasks skip that limit and are tracked in
 * a FIFO queue of at most three, where adding a fourth cancels and drops the oldest. Both start
 * paths mark a task working before calling its start.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <pre>
 *     usage : 
 *     1、下载队列管理类(全局静态)
 *     2、目前限制最多同时执行的任务是两个，其他的任务入等待队列
 *     3、移除任务时会重新调度等待中的任务
 *     4、暂停个别任务可单独调用FileTransferTask类的任务停止方法，保留队列中位置，方便恢复
 *     
 * </pre>
 */
public class DownloadManager {
    /**
     * 下载任务类列表
     */
    private static List<FileTransferTask> downloadTaskList  = new CopyOnWriteArrayList<FileTransferTask>();
    /**
     * 正在执行的任务列表
     */
    private static List<FileTransferTask> downloadingTaskList  = new CopyOnWriteArrayList<FileTransferTask>();
    /**
     * 优先级最高的下载任务队列
     */
    private static Queue<FileTransferTask> maxPriorityTaskQueue = new LinkedList<FileTransferTask>();
    /**
     * 允许开启任务的数量
     */
    private final static int OPEN_TASK_NUM_ONCE = 2;
    /**
     * 优先级最高的任务队列最大数量
     */
    private final static int MAX_PRIORITY_NUM_ONCE = 3;
    
    /**
     * <pre>
     *     usage : 
     *     1、添加任务
     * </pre>
     * @param fileTransferTask
     */
    public static void addDownloadTask(FileTransferTask fileTransferTask){
        // Re-creates either list if it has become null, so the synchronized block below never
        // locks on null.
        checkDownloadTaskList();
        synchronized (downloadTaskList) {
            // FileTransferTask does not override equals, so contains only skips the same instance;
            // two different tasks with the same transferId are both kept.
            if(!downloadTaskList.contains(fileTransferTask)){
                downloadTaskList.add(fileTransferTask);
            }
            
            //如果是优先级最大的任务，则立刻执行下载任务
            if(fileTransferTask.getPriority() == Priority.maxPriority.getValue())
            {
                // Max-priority tasks start at once, however many normal tasks are running, and are
                // never added to downloadingTaskList.
                startMaxPriorityDownloadTask(fileTransferTask);
            }
            //如果下载任务队列中任务大于等于规定的允许的任务数，则不能再一次开启下载任务
            else 
            {
                // For example, with two normal tasks running, a third ready task is only
                // registered and waits until removeDownloadTask frees a slot; a task whose status
                // is not ready is never started by this path.
                if (downloadingTaskList.size() < OPEN_TASK_NUM_ONCE && fileTransferTask.getTransferStatus() == TransferStatus.ready.getValue()) {
                    startDownloadTask(fileTransferTask);
                }
            }
        }
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、查找任务
     * </pre>
     * @param downloadId
     * @return
     */
    public static FileTransferTask findDownloadTask(int downloadId){
        checkDownloadTaskList();
        synchronized (downloadTaskList) {
            for (FileTransferTask fileTransferTask : downloadTaskList) {
                // Linear search by transferId. With duplicate ids the earliest-added task wins,
                // and null comes back when none matches.
                if(fileTransferTask.getTransferId() == downloadId)
                {
                    return fileTransferTask;
                }
            }
        }
        return null;
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、获取所有任务id
     * </pre>
     * @return
     */
    public static List<Integer> findAllDownloadTaskIds(){
        checkDownloadTaskList();
        List<Integer> downloadIds = new ArrayList<Integer>();
        synchronized (downloadTaskList) {
            for(FileTransferTask fileTransferTask : downloadTaskList){
                downloadIds.add(fileTransferTask.getTransferId());
            }
        }
        return downloadIds;
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、查看任务是否存在
     * </pre>
     * @param downloadId
     * @return
     */
    public static boolean isDownloading(int downloadId){
        // True means a task with this id is registered in any state, including one still waiting,
        // not that data is moving.
        synchronized (downloadTaskList) {
            if(downloadTaskList != null)
            {
                for (FileTransferTask fileTransferTask : downloadTaskList) {
                    if(fileTransferTask.getTransferId() == downloadId)
                        return true;
                }
            }
        }
        return false;
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、检查任务列表是否为空
     * </pre>
     */
    public static void checkDownloadTaskList()
    {
        if(downloadTaskList == null)
        {
            downloadTaskList = new CopyOnWriteArrayList<FileTransferTask>();
        }
        if(downloadingTaskList == null)
        {
            downloadingTaskList = new CopyOnWriteArrayList<FileTransferTask>();
        }
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、移除任务，只有优先级为最大的任务才取消网络请求
     * </pre>
     * @param downloadId：下载id
     * @return
     * 
     */
    public static boolean removeDownloadTask(int downloadId)
    {
        boolean isSuccess = false;
        // An id of -1 is treated as no task and returns false without scanning.
        if(downloadTaskList != null && downloadId != -1)
        {
            synchronized (downloadTaskList) {
                // Removing inside the loop works because CopyOnWriteArrayList iterates over a
                // snapshot; the method returns after the first matching id.
                for (FileTransferTask fileTransferTask : downloadTaskList) {
                    if(fileTransferTask.getTransferId() == downloadId)
                    {
                        // 从下载任务队列中移除
                        downloadTaskList.remove(fileTransferTask);
                        
                        // 不管用户之前怎么操作，都要将他从正在执行下载队列去除，另外开启一个正在等待状态的下载任务
                        if(downloadingTaskList.contains(fileTransferTask))
                        {
                            synchronized (downloadingTaskList) {
                                downloadingTaskList.remove(fileTransferTask);
                            }
                        }
                        
                        // 如果是优先级最高，应该立即释放资源，停止下载任务
                        if(maxPriorityTaskQueue.contains(fileTransferTask)){
                            // Only tasks found in maxPriorityTaskQueue are cancelled here; a
                            // normal task is just dropped from both lists. The early return skips
                            // rescheduling because max-priority tasks hold no slot in
                            // downloadingTaskList.
                            fileTransferTask.cancel();
                            synchronized (maxPriorityTaskQueue) {
                                maxPriorityTaskQueue.remove(fileTransferTask);
                            }
                            return true;
                        }
                        
                        // 非优先级最高的，应该用户停止操作，他应该处在等待队列TaskStatus.ready
                        for(FileTransferTask ftt : downloadTaskList){
                            
                            //  遍历任务队列，获取等待状态的任务，并启动等待
                            if(downloadingTaskList.size() < OPEN_TASK_NUM_ONCE && ftt.getTransferStatus() == TransferStatus.ready.getValue())
                            {
                                // Fills freed slots in insertion order: with [A,B] running and C
                                // and D ready, removing A leaves [B], C starts to give [B,C], and
                                // the loop stops before D.
                                startDownloadTask(ftt);
                            }
                            // 一旦正在执行的任务数满，则停止遍历
                            if(downloadingTaskList.size() >= OPEN_TASK_NUM_ONCE)
                            {
                                break;
                            }
                        }
                        
                        return true;
                    }
                }
            }
        }
        return isSuccess;
    }
    

    /**
     * <pre>
     *     usage : 
     *     1、停止所有任务
     * </pre>
     */
    public static int stopAllDownloadTask()
    {
        if(downloadTaskList != null)
        {
            synchronized (downloadTaskList) {
                for (FileTransferTask fileTransferTask : downloadTaskList) {
                    // 停止下载
                    fileTransferTask.cancel();
                }
                // All three collections are emptied after cancelling, so the ids can no longer be
                // found and nothing is rescheduled.
                downloadTaskList.clear();
                downloadingTaskList.clear();
                maxPriorityTaskQueue.clear();
                return 1;// 成功
            }
        }
        return -1;// 处理失败
    }

    /**
     * <pre>
     *     usage : 
     *     1、crud同步操作，将任务添加到正在执行的任务列表中，并开启下载操作
     * </pre>
     * @param fileTransferTask
     */
    private static void startDownloadTask(FileTransferTask fileTransferTask){
        // The contains check keeps one instance from taking two slots if it is scheduled again.
        if(!downloadingTaskList.contains(fileTransferTask)){
            downloadingTaskList.add(fileTransferTask);
            start(fileTransferTask);
        }
    }
    /**
     * <pre>
     *     usage : 
     *     1、添加最大优先级任务
     * </pre>
     * @param fileTransferTask
     */
    private static void startMaxPriorityDownloadTask(FileTransferTask fileTransferTask){
        synchronized (maxPriorityTaskQueue) {
            // A task already in the queue is restarted in place unless its status is working; it
            // keeps its queue position and nothing is evicted.
            if (maxPriorityTaskQueue.contains(fileTransferTask)) {
                if (fileTransferTask.getTransferStatus() != TransferStatus.working.getValue()) {
                    start(fileTransferTask);
                }
                return;
            }
        }
        // 如果优先级的任务列表已满,停止执行最先执行该优先级的某个下载资源和下载任务
        if(maxPriorityTaskQueue.size() >= MAX_PRIORITY_NUM_ONCE)
        {
            // When the queue is full the oldest entry is evicted: with queue [A,B,C], adding D
            // cancels A, removes it from downloadTaskList and leaves [B,C,D].
            FileTransferTask task = null;
            synchronized (maxPriorityTaskQueue) {
                task = maxPriorityTaskQueue.poll();// 取出头部位置优先级最高的元素(最先进入队列的元素)，如果此队列为空，则返回 null
            }
            if(task != null){
                task.cancel();
                downloadTaskList.remove(task);
            }
        }        
        // 把本次优先级最高的下载资源放置在队列的尾部
        synchronized (maxPriorityTaskQueue) {
            maxPriorityTaskQueue.offer(fileTransferTask);
        }
        start(fileTransferTask);
    }
    
    /**
     * <pre>
     *     usage : 
     *     1、调用FileTransferTask类的开始下载方法，并重置任务状态
     * </pre>
     * @param fileTransferTask
     */
    private static void start(FileTransferTask fileTransferTask){
        // Status becomes working before the task starts, so later add or reschedule calls, which
        // need ready, will not start it again.
        fileTransferTask.setTransferStatus(TransferStatus.working.getValue());
        fileTransferTask.start();
    }
}
