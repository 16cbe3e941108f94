/*
 * Keeps background upload jobs in SQLite through ActiveAndroid and stages the local files they
 * send into a private cache directory. A job is one SlientUploadSchedule row; each of its files is
 * a SlientUploadStatus row whose schedule_id holds the job's _id. Callers back up files first,
 * save the job row, then save one status row per staged path, and mark each path as it finishes;
 * retries, progress, status changes and cleanup all look rows up by that _id. Lookups for the
 * current user match the job's school_id and user_id, and either falls back to 0 when the cache
 * has no value.
 */
package com.altavio.modules.view.common.slientupload;

import android.content.Context;
import android.util.Pair;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.pojo.slientupload.SlientUploadStatus;
import com.altavio.utils.FileUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Enum with a single constant, so THIS is the one shared instance and the class keeps no state of
 * its own.
 */
public enum  UploadScheduleService{
    THIS;

    /**
     * Staged copies live in a "media-upload" folder under the cache directory from FileUtils,
     * created on first use.
     */
    private File getUploadFileCacheDir(Context context) {
        File cacheDir = FileUtils.getCacheDirectory(context);
        File uploadCacheDir = new File(cacheDir,"media-upload");
        if(!uploadCacheDir.exists()) {
            uploadCacheDir.mkdirs();
        }
        return uploadCacheDir;
    }

    /**
     * Work is deferred: nothing is checked or copied until subscription, and it runs on whatever
     * scheduler the subscriber picks. An exception thrown inside subscribe reaches the subscriber
     * as onError.
     */
    public Observable<Pair<List<AddScheduleParamFile>,List<AddScheduleParamFile>>> bakUploadFilesObservable(final Context context,
                                                                     final List<AddScheduleParamFile> filePaths) {

        return Observable.create(new ObservableOnSubscribe<Pair<List<AddScheduleParamFile>,List<AddScheduleParamFile>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<List<AddScheduleParamFile>,List<AddScheduleParamFile>>> e) throws Exception {
                e.onNext(bakUploadFiles(context,filePaths));
                e.onComplete();
            }
        });
    }

    /**
     * The same backup for plain paths: first the paths to upload, second the paths as passed in. A
     * local file that is gone is left out of both, so callers can compare sizes.
     */
    public Observable<Pair<List<String>, List<String>>> bakUploadFilePathsObservable(final Context context,
                                                                                    final List<String> filePaths) {
        // The wrappers go into a new list, so bakUploadFiles removing missing files never changes
        // the caller's filePaths.
        List<AddScheduleParamFile> files = new ArrayList<>();
        for (String path : filePaths) {
            AddScheduleParamFile file = new AddScheduleParamFile();
            file.path = path;
            files.add(file);
        }
        // Both lists come back in the same order as the surviving inputs.
        return bakUploadFilesObservable(context, files).map(new Function<Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>>, Pair<List<String>, List<String>>>() {
            @Override
            public Pair<List<String>, List<String>> apply(Pair<List<AddScheduleParamFile>, List<AddScheduleParamFile>> pair) {
                List<String> uploadPaths = new ArrayList<>();
                List<String> sourcePaths = new ArrayList<>();
                for (AddScheduleParamFile file : pair.first) {
                    uploadPaths.add(file.path);
                }
                for (AddScheduleParamFile file : pair.second) {
                    sourcePaths.add(file.path);
                }
                return new Pair<>(uploadPaths, sourcePaths);
            }
        });
    }

    /**
     * 把要上传的本地文件都备份到缓存目录
     * @param context
     * @param filePaths
     */
    public Pair<List<AddScheduleParamFile>,List<AddScheduleParamFile>> bakUploadFiles(Context context,
                                                                                      final List<AddScheduleParamFile> filePaths) {
        // First list: entries to upload, with local paths pointing at the staged copies. Second
        // list: copies of the same entries with their paths as given.
        List<AddScheduleParamFile> uploadFilePaths = new ArrayList<>();
        List<AddScheduleParamFile> uncopiedFilePaths = new ArrayList<>();
        if (filePaths == null || filePaths.isEmpty()) {
            return new Pair<>(uploadFilePaths,uncopiedFilePaths);
        }
        // This pass removes missing local files from the caller's own list, so later steps and the
        // caller only see entries that still exist; network entries are kept without any check.
        Iterator<AddScheduleParamFile> iterator = filePaths.iterator();
        while (iterator.hasNext()) {
            AddScheduleParamFile file = iterator.next();
            if(!file.isNetworkFile()) {
                boolean isFileExists = com.blankj.utilcode.utils.FileUtils.isFileExists(file.path);
                if (!isFileExists) // 文件已被删除
                    iterator.remove();
            }
        }
        File uploadCacheDir = getUploadFileCacheDir(context);
        for (AddScheduleParamFile bean : filePaths) {
            // The copy is taken before bean.path is rewritten below, so this list keeps the path
            // as passed in.
            uncopiedFilePaths.add(bean.copy());
            if(bean.isNetworkFile()) {
                // Network entries are not staged and go into the upload list as the same object.
                uploadFilePaths.add(bean);
            } else {
                File srcFile = new File(bean.path);
                // Extension is everything after the last dot, e.g. "/sdcard/a/photo.jpg" gives
                // "jpg". A name with no dot gives lastIndexOf -1, so the whole name becomes the
                // extension and "README" is staged as "<uuid>.README".
                String extension = srcFile.getName().substring(srcFile.getName().lastIndexOf(".") + 1);
                // A random UUID name means two sources with the same file name never overwrite
                // each other in the cache folder.
                File destFile = new File(uploadCacheDir, UUID.randomUUID() + "." + extension);
                boolean isCopyFile = com.blankj.utilcode.utils.FileUtils.copyFile(srcFile, destFile);
                // When the copy fails, the entry is still uploaded, but from its original file's
                // absolute path.
                if (!isCopyFile) {
                    bean.path = srcFile.getAbsolutePath();
                    uploadFilePaths.add(bean);
                } else {
                    bean.path = destFile.getAbsolutePath();
                    uploadFilePaths.add(bean);
                }
            }
        }
        return new Pair<>(uploadFilePaths,uncopiedFilePaths);
    }

    /**
     * Inserts a new job row and returns it. save() assigns the _id that every later call uses.
     * params is stored as Gson JSON only when it is not null.
     */
    public SlientUploadSchedule saveUploadSchedule(int school_id, String status, String businessType, AddScheduleParamExtra params,int percent,boolean isOriginal) {
        SlientUploadSchedule schedule = new SlientUploadSchedule();
        schedule.status = status;
        schedule.business_type = businessType;
        schedule.percent = percent;
        schedule.school_id = school_id;
        schedule.is_original = isOriginal;
        if(OrgCache.THIS.getMyProfile() != null)
            schedule.user_id = OrgCache.THIS.getMyProfile().id;
        else
            schedule.user_id = 0;
        if (params != null)
            schedule.params = GsonHelper.THIS.getGson().toJson(params);
        schedule.save();
        return schedule;
    }


    /**
     * Loads the job and its file rows inside one transaction. Any exception is swallowed and the
     * method returns whatever schedule held by then, which may be null.
     */
    public SlientUploadSchedule getUploadScheduleById(long id) {
        ActiveAndroid.beginTransaction();
        SlientUploadSchedule schedule = null;
        try {
            schedule = SlientUploadSchedule.load(SlientUploadSchedule.class, id);
            List<SlientUploadStatus> files = new Select().from(SlientUploadStatus.class).where(" schedule_id = ?", id).execute();

            // files is only replaced when rows exist; otherwise it keeps the value load gave it.
            if (files != null && !files.isEmpty())
                schedule.files = files;
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
        return schedule;
    }

    /**
     * Resets every file that has not succeeded to "uploading" and puts each already uploaded media
     * into uploadedMediaMap under its file path. It then recomputes percent and returns the job
     * reloaded from the database.
     */
    public SlientUploadSchedule retryUploadSchedule(long id, List<String> filePaths, boolean is_original) {
        SlientUploadSchedule schedule = getUploadScheduleById(id);
        try {
            // Everything in this block is one transaction. The nested getUploadScheduleById call
            // at the end runs inside it and sees the updates made here.
            ActiveAndroid.beginTransaction();
            new Update(SlientUploadStatus.class).set(" status = ? ", "uploading")
                    .where(" schedule_id = ? and status <> ? ", id, "success").execute();
            // Only rows with a stored media JSON count as uploaded. In SQL, NULL <> '' is not
            // true, so rows with a NULL bos_media are left out as well.
            List<SlientUploadStatus> files = new Select().from(SlientUploadStatus.class).where(" schedule_id = ?", id).and(" bos_media <> ?", "").execute();
            if (files == null) files = new ArrayList<>();
            for (SlientUploadStatus file : files) {
                Media bos_media = GsonHelper.THIS.getGson().fromJson(file.bos_media, Media.class);
                schedule.uploadedMediaMap.put(file.file_path, bos_media);
            }

            // Integer division over the file count plus 2. With 3 of 4 files done, 300 / 6 = 50;
            // with all 4 done, 400 / 6 = 66.
            schedule.percent = 100 * files.size() / (schedule.files.size() + 2);
            new Update(SlientUploadSchedule.class).set(" status = ? , percent = ? ", "uploading", schedule.percent)
                    .where(" _id = ? ", id).execute();
            schedule = getUploadScheduleById(id);
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return schedule;
    }

    /**
     * Writes straight to the row by _id, so the in-memory schedule's percent field is left
     * unchanged.
     */
    public void updateUploadSchedulePercent(SlientUploadSchedule schedule, int percent) {
        new Update(SlientUploadSchedule.class).set(" percent = ? ", percent)
                .where(" _id = ? ", schedule.getId()).execute();
    }

    public void updateUploadScheduleStatus(SlientUploadSchedule schedule, String status) {
        new Update(SlientUploadSchedule.class).set(" status = ? ", status)
                .where(" _id = ? ", schedule.getId()).execute();
    }

    /**
     * Two separate statements with no transaction. exception_message is read from the passed
     * object, so the caller sets it before calling.
     */
    public void updateUploadScheduleFailed(SlientUploadSchedule schedule, String status) {
        new Update(SlientUploadSchedule.class).set(" status = ? ", status)
                .where(" _id = ? ", schedule.getId()).execute();
        new Update(SlientUploadSchedule.class).set(" exception_message = ? ", schedule.exception_message)
                .where(" _id = ? ", schedule.getId()).execute();
    }

    /**
     * Deletes each file row's file_path from disk, then the file rows, then the job row. The
     * transaction can roll back the row deletes, but not the disk deletes; errors are swallowed.
     */
    public void deleteSucceedOrAbandonedSchedule(long id) {
        ActiveAndroid.beginTransaction();
        try {
            List<SlientUploadStatus> files = new Select().from(SlientUploadStatus.class).where(" schedule_id = ?", id).execute();
            if (files != null && !files.isEmpty()) {
                for (SlientUploadStatus file : files) {
                    com.blankj.utilcode.utils.FileUtils.deleteFile(file.file_path);
                }
            }
            new Delete().from(SlientUploadStatus.class).where(" schedule_id = ?", id).execute();
            new Delete().from(SlientUploadSchedule.class).where(" _id = ?", id).execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 保存文件的上传状态
     *
     * @param schedule_id
     * @param status
     * @param uploadFiles
     */
    public void saveUploadFileStatus(long schedule_id, String status, List<String> uploadFiles, boolean is_original) {
        ActiveAndroid.beginTransaction();
        try {
            for (String path : uploadFiles) {
                SlientUploadStatus file = new SlientUploadStatus();
                file.schedule_id = schedule_id;
                file.status = status;
                file.file_path = path;
                file.is_original = is_original;
                file.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    /**
     * _id is the job's _id, not a file row's. Every row of that job with this file_path is marked
     * "success" together with its media data.
     */
    public void updateUploadFileStatus(long _id, String filePath, String bosId, String bosMedia) {
        new Update(SlientUploadStatus.class).set(" bos_id = ?,bos_media = ?,status = ? ", bosId, bosMedia, "success")
                .where(" schedule_id = ? and file_path = ? ", _id, filePath).execute();
    }

    /**
     * 当前处于上传中的记录都标识为上传失败
     *
     * @param ids
     */
    public void saveScheduleStatusBeforeServiceDestroy(List<Long> ids) {
        ActiveAndroid.beginTransaction();
        try {
            for (long id : ids) {
                new Update(SlientUploadSchedule.class)
                        .set(" status = ? ", "failed")
                        .where(" _id = ? ", id)
                        .execute();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void resetScheduleStatusOnEnterApp() {
        // Every schedule row of every user and school that has not succeeded becomes failed.
        new Update(SlientUploadSchedule.class).set(" status = ? ", "failed")
                .where(" status <> ? ", "success").execute();
    }

    /**
     * Returns the current user's non-successful jobs of the given types in the current school,
     * newest _id first, each with its file rows loaded.
     */
    public List<SlientUploadSchedule> getNonSuccessSchedule(List<String> businessType) {
        ActiveAndroid.beginTransaction();
        List<SlientUploadSchedule> schedules = new ArrayList<>();
        String schoolIdStr = UserCache.THIS.getCurrentSchool();
        int school_id = StringUtils.isEmpty(schoolIdStr)?0:Integer.valueOf(schoolIdStr);
        StringBuffer buffer = new StringBuffer();
        List<String> args = new ArrayList<>();
        // 业务类型作为绑定参数传入
        for (Iterator<String> iterator = businessType.iterator();iterator.hasNext();) {
            buffer.append("?");
            args.add(String.valueOf(iterator.next()));
            if(iterator.hasNext()) buffer.append(",");
        }
        try {
            int user_id;
            if(OrgCache.THIS.getMyProfile() != null)
                user_id = OrgCache.THIS.getMyProfile().id;
            else
                user_id = 0;

            From from = new Select().from(SlientUploadSchedule.class);
            String businessTypes = buffer.toString();
            // toSql only renders the statement; the values passed to and() are not used when
            // rawQuery runs, so args must be filled in the same order.
            String sql = from.where(" business_type in ( " + businessTypes + " ) ")
                    .and(" school_id = ? ", school_id).and(" status <> ? ", "success")
                    .and(" user_id = ? ", user_id)
                    .orderBy(" _id desc ").toSql();
            // Same order as the placeholders after the type list: school_id, "success", user_id.
            args.add(String.valueOf(school_id));
            args.add("success");
            args.add(String.valueOf(user_id));
            String [] params = args.toArray(new String[0]);
            schedules = SQLiteUtils.rawQuery(SlientUploadSchedule.class,
                    sql,
                    params);
            for (SlientUploadSchedule schedule : schedules) {
                schedule.files = new Select().from(SlientUploadStatus.class).where(" schedule_id = ? ", schedule.getId()).execute();
            }
            // A failure anywhere in the query is swallowed, and the list built so far is returned,
            // possibly empty.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
        return schedules;
    }

    /**
     * Only matches the exact status "uploading" for one business type, with no ordering. Errors
     * give an empty list.
     */
    public List<SlientUploadSchedule> getUploadingSchedule(String businessType) {
        ActiveAndroid.beginTransaction();
        List<SlientUploadSchedule> schedules = new ArrayList<>();
        String schoolIdStr = UserCache.THIS.getCurrentSchool();
        int school_id = StringUtils.isEmpty(schoolIdStr)?0:Integer.valueOf(schoolIdStr);
        try {
            int user_id;
            if(OrgCache.THIS.getMyProfile() != null)
                user_id = OrgCache.THIS.getMyProfile().id;
            else
                user_id = 0;

            schedules = new Select().from(SlientUploadSchedule.class).where(" status = ? ", "uploading")
                    .and(" school_id = ? ", school_id)
                    .and(" business_type = ? ", businessType)
                    .and(" user_id = ? ", user_id)
                    .execute();
            for (SlientUploadSchedule schedule : schedules) {
                schedule.files = new Select().from(SlientUploadStatus.class).where(" schedule_id = ?", schedule.getId()).execute();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
        return schedules;
    }

    /**
     * Counts from getNonSuccessSchedule. Statuses other than "uploading" and "failed" are counted
     * in neither total, so the two can add up to less than the list size.
     */
    public Pair<Integer, Integer> getNonSuccessScheduleCount(List<String> businessType) {
        Integer uploadingCount = 0, failedCount = 0;
        List<SlientUploadSchedule> schedules = getNonSuccessSchedule(businessType);
        if (schedules != null && !schedules.isEmpty()) {
            for (SlientUploadSchedule schedule : schedules) {
                if ("uploading".equals(schedule.status)) uploadingCount++;
                else if ("failed".equals(schedule.status)) failedCount++;
            }
        }
        return new Pair<>(uploadingCount, failedCount);
    }
}
