/*
 * Keeps static registries of upload tasks and limits running uploads to two. Each added task joins
 * uploadTaskList and starts only if it is ready and fewer than two are in uploadingTaskList;
 * otherwise it waits. removeUploadTask drops a task from both lists and rescans uploadTaskList in
 * insertion order, starting ready tasks until two run. There is no priority handling, and
 * stopAllUploadTask cancels every task and sets isEndThread.
 */
package cn.evledex.common.http.filetransfer.manager;

import cn.evledex.common.http.values.TransferStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadManager {
    
    /**
     * Every registered upload, waiting or running; the iteration order decides which waiting task
     * starts next.
     */
    private static List<FileTransferTask> uploadTaskList = new CopyOnWriteArrayList<FileTransferTask>();
    // 正在执行的任务列表
    private static List<FileTransferTask> uploadingTaskList = new CopyOnWriteArrayList<FileTransferTask>();
    
    /**
     * Public and static; set true only by stopAllUploadTask and never cleared in this class.
     */
    public static boolean isEndThread = false;
    
    private final static int OPEN_TASK_NUM_ONCE = 2;//限制最多同时执行的任务是两个，其他的任务入等待队列
    
    /**
     * 添加任务
     */
    public static void addUploadTask(FileTransferTask fileTransferTask){
        checkUploadTaskList();
        synchronized (uploadTaskList) {
            // FileTransferTask does not override equals, so this is an identity check; re-adding
            // the same instance keeps a single entry.
            if(!uploadTaskList.contains(fileTransferTask)){
                uploadTaskList.add(fileTransferTask);
            }
            
            //如果上传任务队列中任务大于等于规定的允许的任务数，则不能再一次开启上传任务
            if (uploadingTaskList.size() < OPEN_TASK_NUM_ONCE && fileTransferTask.getTransferStatus() == TransferStatus.ready.getValue()) {
                startUploadTask(fileTransferTask);
            }
        }
    }
    
    public static FileTransferTask findUploadTask(int uploadId){
        checkUploadTaskList();
        synchronized (uploadTaskList) {
            for (FileTransferTask fileTransferTask : uploadTaskList) {
                // Returns the first task in insertion order with this id, or null.
                if(fileTransferTask.getTransferId() == uploadId)
                {
                    return fileTransferTask;
                }
            }
        }
        return null;
    }
    
    public static List<Integer> findAllUploadTaskIds(){
        checkUploadTaskList();
        List<Integer> uploadIds = new ArrayList<Integer>();
        synchronized (uploadTaskList) {
            for(FileTransferTask fileTransferTask : uploadTaskList){
                uploadIds.add(fileTransferTask.getTransferId());
            }
        }
        return uploadIds;
    }
    
    public static boolean isUploading(int uploadId){
        // A task registered in any state counts as uploading, including one still waiting.
        synchronized (uploadTaskList) {
            if(uploadTaskList != null)
            {
                for (FileTransferTask fileTransferTask : uploadTaskList) {
                    if(fileTransferTask.getTransferId() == uploadId)
                        return true;
                }
            }
        }
        return false;
    }
    
    public static void checkUploadTaskList()
    {
        if(uploadTaskList == null)
        {
            uploadTaskList = new CopyOnWriteArrayList<FileTransferTask>();
        }
        
        if(uploadingTaskList == null)
        {
            uploadingTaskList = new CopyOnWriteArrayList<FileTransferTask>();
        }
    }
    
    /**
     * 从任务列表及正在执行队列中删除此任务，并开启等待中的任务
     * @param uploadId
     * @return
     */
    public static boolean removeUploadTask(int uploadId)
    {
        boolean isSuccess = false;
        // An id of -1 or a null list returns false without scanning.
        if(uploadTaskList != null && uploadId != -1)
        {
            synchronized (uploadTaskList) {
                for (FileTransferTask fileTransferTask : uploadTaskList) {
                    // On the first id match the task leaves both lists without being cancelled.
                    // Removing during the loop works because CopyOnWriteArrayList iterates over a
                    // snapshot.
                    if(fileTransferTask.getTransferId() == uploadId)
                    {
                        
                        // 从上传任务列表中移除
                        uploadTaskList.remove(fileTransferTask);
                        
                        // 不管用户之前怎么操作，都要将他从正在执行上传队列去除，另外开启一个正在等待状态的上传任务
                        if(uploadingTaskList.contains(fileTransferTask))
                        {
                            uploadingTaskList.remove(fileTransferTask);
                        }
                        
                        // Fills freed slots in list order: with [A,B] running and C waiting in
                        // ready state, removing A starts C to give [B,C], then the loop breaks.
                        for(FileTransferTask ftt : uploadTaskList){
                            
                            if(uploadingTaskList.size() < OPEN_TASK_NUM_ONCE && ftt.getTransferStatus() == TransferStatus.ready.getValue())
                            {
                                startUploadTask(ftt);
                            }
                            if(uploadingTaskList.size() >= OPEN_TASK_NUM_ONCE)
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
     * 停止所有上传任务
     * @return
     */
    public static int stopAllUploadTask() {
        if (uploadTaskList != null) {
            synchronized (uploadTaskList) {
                for (FileTransferTask fileTransferTask : uploadTaskList) {
                    // 停止上传
                    fileTransferTask.cancel();
                }
                // Both lists are cleared after cancelling, so later lookups by id return null;
                // isEndThread then stays true even if new uploads are added.
                uploadTaskList.clear();
                uploadingTaskList.clear();
                
                isEndThread = true;
                
                return 1; // 成功
            }
        }

        return -1;// 处理失败
    }

    //开启上传任务
    private static void startUploadTask(FileTransferTask fileTransferTask){
        // Keeps one instance from taking a second slot. Status turns working before start, so
        // later scans, which need ready, skip the task.
        if(!uploadingTaskList.contains(fileTransferTask)){
            uploadingTaskList.add(fileTransferTask);
            fileTransferTask.setTransferStatus(TransferStatus.working.getValue());
            fileTransferTask.start();
        }
    }
}
