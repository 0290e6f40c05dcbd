/*
 * Moves the device wall clock to a caller-supplied reference time on a background thread.
 * requestSync filters out requests with bad input, requests already within 3 s, requests during
 * the failure cool-down, and requests made while a task is running, then queues one task on the
 * single-thread executor. That task runs syncNow, which tries the owner setTime channel, then
 * SystemClock.setCurrentTimeMillis, then su "date -s", and stops at the first channel that
 * verifySetTime confirms. The syncing flag, the last-failure elapsed timestamp and the cached
 * owner status are static state shared between caller threads and the worker.
 */
package com.talvatia.pay.baselibrary.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.baselibrary.receiver.SystemTimeAdminReceiver;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 系统时间校准工具
 * <p>
 * 通过后台单线程与当前系统时间比较，误差大于3秒时尝试校准，并输出完整诊断日志。
 * 校准通道依次为：
 * 1. Android 9+ 且应用为设备所有者(Device Owner)或 Profile Owner 时，调用 DevicePolicyManager.setTime 校准；
 * 2. 具备 SET_TIME 权限时调用 SystemClock.setCurrentTimeMillis；
 * 3. 兜底：通过 su 执行 date -s 命令设置时间；
 * 4. 系统层面 auto_time=1 时手动设置的时间可能被系统NTP覆盖，
 * 日志中会明确提示该现象（此类现象为系统行为，非代码问题）。
 * 调用 requestSync(Context, long) 即可在后台静默处理，不会阻塞调用线程。
 */
public class SystemTimeSyncUtils {
  private static final String TAG = "【系统时间校准】";
  /**
   * 允许的最大时间误差，超出则尝试校准（毫秒）
   */
  private static final long VERIFY_TOLERANCE = 3_000L;
  /**
   * 单次su命令执行超时（毫秒）
   */
  private static final long ROOT_TIME_OUT = 5_000L;
  /**
   * 校准失败后的冷却时间（毫秒）
   */
  private static final long FAIL_COOL_DOWN = 30 * 60 * 1000L;
  /**
   * 单线程后台执行器，串行执行校准任务
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * 是否正在校准，防止重复提交
   */
  private static final AtomicBoolean syncing = new AtomicBoolean(false);
  /**
   * 最近一次校准失败的 elapsedRealtime 时间戳（volatile 保证多线程可见性）
   */
  private static volatile long lastFailElapsedTime = 0L;
  /**
   * 设备所有者(Device Owner)状态缓存，null=未检测
   */
  private static volatile Boolean deviceOwnerAvailable = null;

  /**
   * Only static members are used, so instances are never created.
   */
  private SystemTimeSyncUtils() {
  }

  /**
   * 请求校准系统时间（推荐入口）
   * 在后台单线程中异步执行，不会阻塞调用线程；多次调用会被去重（同一时刻仅一个任务执行）。
   *
   * @param ctx             上下文，用于获取设备所有者和获取DevicePolicyManager
   * @param expectedRealMs  目标标准毫秒时间
   * @return true 表示任务已入队或已有任务在校准，false 表示本次请求被拒绝（参数非法/已在容差内/冷却期内/提交失败）
   */
  public static boolean requestSync(Context ctx, long expectedRealMs) {
    // A zero or negative target is rejected, so the clock is never set to or before the epoch.
    if (ctx == null || expectedRealMs <= 0L) {
      return false;
    }
    // This is a cheap early exit. It returns true because a task is already running, although this
    // request's own target is dropped.
    if (syncing.get()) {
      return true;
    }
    long currentMs = System.currentTimeMillis();
    // With the local clock at 10_000 and a target of 13_000, the difference of 3_000 is within
    // tolerance and the request is refused; a target of 13_001 goes on.
    if (Math.abs(currentMs - expectedRealMs) <= VERIFY_TOLERANCE) {
      // 误差在容差范围内，无需校准
      return false;
    }
    if (isInCoolDown()) {
      // 上次失败处于冷却期，跳过本次请求
      return false;
    }
    // Two callers can both pass the get() check above. compareAndSet lets only one of them submit;
    // the other returns true like an in-flight request.
    if (!syncing.compareAndSet(false, true)) {
      return true;
    }
    try {
      // The application context is captured so the queued task does not hold on to a shorter-lived
      // context.
      Context appCtx = ctx.getApplicationContext();
      executor.execute(new Runnable() {
        @Override
        public void run() {
          boolean success = false;
          try {
            success = syncNow(appCtx, expectedRealMs);
          } catch (Throwable t) {
            XLog.e(TAG + " 校准系统时间异常", t);
          } finally {
            // This runs even when syncNow throws, so an exception counts as failure and starts the
            // cool-down. A success, including the "already within tolerance" case, clears any
            // earlier failure.
            if (success) {
              lastFailElapsedTime = 0L;
            } else {
              //失败则记录时间，进入冷却期
              lastFailElapsedTime = SystemClock.elapsedRealtime();
            }
            // The failure time is written before the flag is released. A request that sees syncing
            // as false therefore also sees the new cool-down.
            syncing.set(false);
            XLog.i(TAG + " 校准任务结束 结果=" + success + " 最终本地时间="
                + format(System.currentTimeMillis()) + (success ? "" : " 进入30分钟冷却"));
          }
        }
      });
      return true;
    } catch (Throwable t) {
      // If submission throws, the flag is released so later requests are not blocked forever, and
      // the failure still starts a cool-down.
      syncing.set(false);
      lastFailElapsedTime = SystemClock.elapsedRealtime();
      XLog.e(TAG + " 提交校准任务失败", t);
      return false;
    }
  }

  /**
   * 判断是否处于失败冷却期，冷却期内不重复触发校准尝试
   */
  private static boolean isInCoolDown() {
    // The volatile field is read once so the zero check and the subtraction use the same value.
    // Elapsed time since boot is used because the wall clock is what this class changes. Example:
    // a failure at 1_000_000 checked at 2_000_000 gives 1_000_000, which is below 1_800_000, so
    // the request is still cooling down.
    long lastFail = lastFailElapsedTime;
    if (lastFail <= 0L) {
      return false;
    }
    return (SystemClock.elapsedRealtime() - lastFail) < FAIL_COOL_DOWN;
  }

  /**
   * 立即执行校准流程（在后台线程中调用）
   *
   * @return true 表示校准成功（或误差已在容差内），false 表示失败
   */
  private static boolean syncNow(Context ctx, long expectedRealMs) {
    long startElapsed = SystemClock.elapsedRealtime();
    long beforeMs = System.currentTimeMillis();
    // The difference is recomputed because the clock may have moved since the request. A positive
    // value means the device is behind, and the seconds shown in the log are truncated, so -3_900
    // ms logs as -3.
    long diffMs = expectedRealMs - beforeMs;
    XLog.i(TAG + " 开始校准 当前时间=" + format(beforeMs)
        + " 目标时间=" + format(expectedRealMs)
        + " 误差=" + (diffMs / 1000L) + "秒");
    XLog.i(TAG + " 环境信息 SDK_INT=" + Build.VERSION.SDK_INT
        + " 型号=" + Build.MODEL
        + " uid=" + android.os.Process.myUid()
        + " 时区=" + TimeZone.getDefault().getID()
        + " " + getAutoTimeState(ctx));

    if (Math.abs(diffMs) <= VERIFY_TOLERANCE) {
      XLog.i(TAG + " 误差在容差范围内，无需校准");
      return true;
    }

    // ==================== 第一级：设备所有者(Device Owner) ====================
    if (setTimeByDeviceOwner(ctx, expectedRealMs)) {
      XLog.i(TAG + " 设备所有者通道校准成功 总耗时=" + (SystemClock.elapsedRealtime() - startElapsed) + "ms");
      return true;
    }

    // ==================== 第二级：SET_TIME权限 ====================
    if (setTimeBySystemPermission(expectedRealMs)) {
      XLog.i(TAG + " SET_TIME权限通道校准成功 总耗时=" + (SystemClock.elapsedRealtime() - startElapsed) + "ms");
      return true;
    }

    // ==================== 第三级：root(su)提权兜底 ====================
    if (setTimeByRoot(expectedRealMs)) {
      XLog.i(TAG + " root通道校准成功 总耗时=" + (SystemClock.elapsedRealtime() - startElapsed) + "ms");
      return true;
    }

    XLog.e(TAG + " 校准失败：设备所有者与root通道均不可用"
        + " 总耗时=" + (SystemClock.elapsedRealtime() - startElapsed) + "ms"
        + " 当前时间=" + format(System.currentTimeMillis())
        + " " + getAutoTimeState(ctx));
    return false;
  }

  // ==================== 第一级：设备所有者通道 ====================

  /**
   * 通过 DevicePolicyManager 设备所有者身份设置系统时间(Android 9+)。
   * 前提：
   * 1. 系统版本>=Android 9；
   * 2. 应用为设备所有者(isDeviceOwnerApp) 或 Profile Owner(isProfileOwnerApp)。
   * auto_time=1 时手动设置的时间可能被系统覆盖，回读不一致时会在日志中提示。
   *
   * @return 设置成功且回读校验生效返回true，否则返回false
   */
  private static boolean setTimeByDeviceOwner(Context ctx, long expectedRealMs) {
    // DevicePolicyManager.setTime needs API 28 or later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      XLog.i(TAG + " 系统版本低于Android9，跳过设备所有者通道");
      return false;
    }
    try {
      if (!isDeviceOwner(ctx)) {
        XLog.i(TAG + " 非设备所有者，跳过设备所有者通道");
        return false;
      }
      DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
      if (dpm == null) {
        XLog.e(TAG + " 获取DevicePolicyManager失败");
        return false;
      }
      // setTime is called with the SystemTimeAdminReceiver component from this package.
      // adminActive below is only logged and never decides anything.
      ComponentName admin = new ComponentName(ctx, SystemTimeAdminReceiver.class);
      boolean adminActive = false;
      try {
        adminActive = dpm.isAdminActive(admin);
      } catch (Throwable t) {
        XLog.e(TAG + " 查询设备管理员激活状态异常", t);
      }
      // Wall-clock readings around the call show how far the clock jumped, while elapsed readings
      // give the call's duration unaffected by that jump. If the clock was 60_000 ms behind and
      // the call took 20 ms, the logged offset is about 60_020.
      long callBefore = System.currentTimeMillis();
      long tCall = SystemClock.elapsedRealtime();
      boolean ok = dpm.setTime(admin, expectedRealMs);
      long tRet = SystemClock.elapsedRealtime();
      long callAfter = System.currentTimeMillis();
      XLog.i(TAG + " DevicePolicyManager.setTime admin=" + admin.flattenToShortString()
          + " adminActive=" + adminActive
          + " 返回=" + ok
          + " 耗时=" + (tRet - tCall) + "ms"
          + " 调用前=" + format(callBefore) + " 调用后=" + format(callAfter)
          + " 实际偏移=" + (callAfter - callBefore) + "ms"
          + " 与目标偏差=" + (callAfter - expectedRealMs) + "ms");
      if (!ok) {
        return false;
      }
      // 回读校验实际生效情况，生效才算成功，否则降级到下一通道
      boolean verified = verifySetTime(expectedRealMs);
      if (!verified) {
        XLog.e(TAG + " setTime返回成功但回读不一致 " + getAutoTimeState(ctx)
            + "（auto_time=1 时系统NTP会自动覆盖手动设置的时间）");
      }
      return verified;
    } catch (Throwable t) {
      XLog.e(TAG + " DevicePolicyManager.setTime 失败", t);
      return false;
    }
  }

  /**
   * 判断当前应用是否为设备所有者(Device Owner) 或 Profile Owner。
   * 结果缓存避免重复查询。
   */
  private static boolean isDeviceOwner(Context ctx) {
    // The first answer is cached for the life of the process, including false from an exception,
    // so ownership is never re-checked afterwards.
    Boolean cached = deviceOwnerAvailable;
    if (cached != null) {
      return cached;
    }
    boolean result = false;
    try {
      DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
      if (dpm != null) {
        String pkg = ctx.getPackageName();
        result = dpm.isDeviceOwnerApp(pkg) || dpm.isProfileOwnerApp(pkg);
      }
    } catch (Throwable t) {
      XLog.e(TAG + " 判断设备所有者状态异常", t);
    }
    deviceOwnerAvailable = result;
    XLog.i(TAG + " 设备所有者状态=" + result);
    return result;
  }

  // ==================== 第二级：SET_TIME权限 ====================

  /**
   * 通过 SystemClock.setCurrentTimeMillis 直接设置系统时间，需要 SET_TIME 权限。
   * 调用抛异常时记录日志并返回false，不向外抛出。
   *
   * @return 设置并校验生效返回true，无权限/失败返回false
   */
  private static boolean setTimeBySystemPermission(long expectedRealMs) {
    // These are declared outside the try because the log below reads them.
    long tCall;
    boolean ok;
    long tRet;
    try {
      tCall = SystemClock.elapsedRealtime();
      ok = SystemClock.setCurrentTimeMillis(expectedRealMs);
      tRet = SystemClock.elapsedRealtime();
    } catch (Throwable t) {
      XLog.i(TAG + " SystemClock.setCurrentTimeMillis 不可用："
          + t.getClass().getSimpleName() + "（需要系统签名或priv-app授予SET_TIME权限）");
      return false;
    }
    long callAfter = System.currentTimeMillis();
    XLog.i(TAG + " SystemClock.setCurrentTimeMillis 返回=" + ok
        + " 耗时=" + (tRet - tCall) + "ms"
        + " 调用后=" + format(callAfter)
        + " 与目标偏差=" + (callAfter - expectedRealMs) + "ms");
    // && short-circuits, so the read-back runs only when the call reported success.
    return ok && verifySetTime(expectedRealMs);
  }

  // ==================== 第三级：root(su)提权兜底 ====================

  /**
   * 通过 root(su) 提权执行 date -s @秒 设置系统时间，作为前置方案失败后的兜底。
   * 需设备已root且应用获得 su 授权；失败时记录日志并返回false，不向外抛出。
   *
   * @return 命令执行成功且系统时间校准生效返回true，失败返回false
   */
  private static boolean setTimeByRoot(long expectedRealMs) {
    Process p = null;
    try {
      // Integer division drops the milliseconds. A target of 1_700_000_123_456 becomes
      // 1_700_000_123, at most 999 ms behind, which stays inside the tolerance.
      long targetSec = expectedRealMs / 1000L;
      String command = "date -s @" + targetSec;
      // The whole command is one argument after -c. Merging stderr into stdout lets readOutput
      // capture su or date error text.
      p = new ProcessBuilder("su", "-c", command)
          .redirectErrorStream(true)
          .start();
      boolean finished = waitProcess(p);
      if (!finished) {
        XLog.e(TAG + " su命令超时未返回，命令=" + command);
        return false;
      }
      // Calling exitValue is valid here only because waitProcess reported that the process ended.
      int exitCode = p.exitValue();
      String output = readOutput(p);
      XLog.i(TAG + " su命令=" + command + " 退出码=" + exitCode
          + " 输出=" + output);
      if (exitCode != 0) {
        return false;
      }
      return verifySetTime(expectedRealMs);
    } catch (Throwable t) {
      // 未root时启动 su 进程失败，属预期分支
      XLog.i(TAG + " 通过root设置时间失败："
          + t.getClass().getSimpleName() + " " + t.getMessage()
          + "（su不存在或未对应用授权，属预期分支）");
      return false;
    } finally {
      if (p != null) {
        try {
          // The process is destroyed on every path, including success, timeout and exceptions.
          p.destroy();
        } catch (Throwable ignore) {
        }
      }
    }
  }

  /**
   * 带超时等待进程结束，避免su阻塞导致卡死
   *
   * @return true 进程在超时内结束，false 超时
   */
  private static boolean waitProcess(Process p) {
    // exitValue throws IllegalThreadStateException while the process runs, so the loop polls every
    // 100 ms, about 50 times at most. The deadline uses elapsed time so the date change made by
    // the command cannot shorten or stretch it.
    long deadline = SystemClock.elapsedRealtime() + ROOT_TIME_OUT;
    while (SystemClock.elapsedRealtime() < deadline) {
      try {
        p.exitValue();
        return true;
      } catch (IllegalThreadStateException e) {
        SystemClock.sleep(100L);
      }
    }
    try {
      p.destroy();
    } catch (Throwable ignore) {
    }
    return false;
  }

  /**
   * 读取进程输出用于日志排查，超过512个字符后停止读取
   */
  private static String readOutput(Process p) {
    InputStream is = null;
    try {
      is = p.getInputStream();
      // The cap is checked after each append, so up to 512 + 256 = 768 characters can be kept.
      byte[] buf = new byte[256];
      StringBuilder sb = new StringBuilder();
      int len;
      while ((len = is.read(buf)) != -1) {
        // Bytes are decoded with the platform default charset.
        sb.append(new String(buf, 0, len));
        if (sb.length() > 512) {
          break;
        }
      }
      return sb.toString().trim();
    } catch (Throwable t) {
      // Read errors yield an empty string so the calling log line is still written.
      return "";
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Throwable ignore) {
        }
      }
    }
  }

  /**
   * 回读系统时间，校验是否已生效
   *
   * @return true 表示系统时间已校准生效，false 表示未生效
   */
  private static boolean verifySetTime(long expectedRealMs) {
    StringBuilder sample = new StringBuilder();
    // The clock is sampled up to five times against the fixed target, giving a delayed clock
    // change time to show. The sleep also follows the fifth sample, so a failure takes about one
    // second.
    for (int i = 0; i < 5; i++) {
      long now = System.currentTimeMillis();
      long diff = now - expectedRealMs;
      if (i > 0) {
        sample.append(",");
      }
      sample.append("第").append(i + 1).append("次偏差=").append(diff).append("ms");
      if (Math.abs(diff) <= VERIFY_TOLERANCE) {
        XLog.i(TAG + " 回读系统时间=" + format(now)
            + " 与目标偏差=" + diff + "ms 校准成功"
            + " 采样[" + sample + "]");
        return true;
      }
      SystemClock.sleep(200L);
    }
    XLog.e(TAG + " 回读系统时间未生效 当前=" + format(System.currentTimeMillis())
        + " 目标=" + format(expectedRealMs) + " 采样[" + sample + "]");
    return false;
  }

  /**
   * 获取系统「自动日期时间」与「自动时区」状态，用于日志排查
   */
  private static String getAutoTimeState(Context ctx) {
    try {
      // Missing settings read as 0. Any exception becomes a fixed text so that diagnostics never
      // throw.
      return "auto_time=" + Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 0)
          + " auto_time_zone=" + Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
    } catch (Throwable t) {
      return "auto_time读取失败";
    }
  }

  /**
   * 毫秒时间格式化，精确到秒
   */
  private static String format(long ms) {
    try {
      // A new formatter is built for each call because SimpleDateFormat instances are not
      // thread-safe. It formats in the default time zone.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    } catch (Throwable t) {
      return String.valueOf(ms);
    }
  }
}
