/*
 * Delegates each user call to the LYTZUserManager it was built with, passing it through
 * LYTPlugins.onAssembly first, and forwards observer registration to the subject it was given.
 * Calls returning LYTZUserManager hand back whatever the delegate returns, so a listener is then
 * attached to that result. isStrange, updateUserInfo and subListener skip the hook and go straight
 * to the delegate.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.bean.user.LYTUserInfo;
import com.belritor.lyt.chat.function.LYTFunction;
import com.belritor.lyt.chat.function.LYTUserFunction;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.subject.LYTSubject;
import com.belritor.lyt.chat.manager.subscriber.LYTListener;

/**
 * User façade: login, exit, app state, push token, strangers and receive type, each run by the
 * LYTZUserManager that LYTZClient builds.
 */
public final class LYTUserManager implements LYTUserFunction, LYTSubject {

    private final LYTSubject subject;
    /**
     * The constructor needs an LYTZUserManager as function; otherwise this stays null and every
     * delegating call throws NullPointerException.
     */
    private LYTZUserManager lytzUserManager;

    /**
     * Only a LYTZUserManager is kept; the user events of subject are applied by LYTMUserManager,
     * which hands them on to the LYTUserObserver registered here.
     */
    public LYTUserManager(LYTSubject subject, LYTFunction function) {
        this.subject = subject;
        if (function instanceof LYTZUserManager) {
            this.lytzUserManager = (LYTZUserManager) function;
        }
    }

    @Override
    public LYTZUserManager login(String userId) {
        // onAssembly returns its argument unchanged, so this is a direct call to
        // lytzUserManager.login.
        return LYTPlugins.onAssembly(lytzUserManager).login(userId);
    }

    public LYTZUserManager exit(String userId) {
        return LYTPlugins.onAssembly(lytzUserManager).exit(userId);
    }

    @Override
    public LYTZUserManager changeAppRunStatus(int isBackground) {
        return LYTPlugins.onAssembly(lytzUserManager).changeAppRunStatus(isBackground);
    }

    public LYTZUserManager updatePushDeviceToken(String token, String manufacture) {
        return LYTPlugins.onAssembly(lytzUserManager).updatePushDeviceToken(token, manufacture);
    }

    @Override
    public LYTZUserManager getStrange() {
        return LYTPlugins.onAssembly(lytzUserManager).getStrange();
    }

    @Override
    public LYTZUserManager delStrange(String targetId) {
        return LYTPlugins.onAssembly(lytzUserManager).delStrange(targetId);
    }

    @Override
    public LYTZUserManager setStrange(String targetId) {
        return LYTPlugins.onAssembly(lytzUserManager).setStrange(targetId);
    }

    @Override
    public boolean isStrange(String targetId) {
        // Answered synchronously by the delegate, with no onAssembly step, unlike the calls that
        // return a manager.
        return lytzUserManager.isStrange(targetId);
    }

    @Override
    public LYTZUserManager setUserReceiveType(int type) {
        return LYTPlugins.onAssembly(lytzUserManager).setUserReceiveType(type);
    }

    public void updateUserInfo(LYTUserInfo lytUserInfo) {
        lytzUserManager.updateUserInfo(lytUserInfo);
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // Registration goes to subject, not to the delegate; if subject is an LYTMUserManager, it
        // keeps only an LYTUserObserver, and only one at a time.
        subject.registerObserver(observer);
    }

    @Override
    public void removeObserver(LYTObserver observer) {
        subject.removeObserver(observer);
    }

    @Override
    public void subListener(LYTListener lytListener) {
        // Attaches the listener to the stored delegate itself, not to any manager an earlier call
        // returned.
        lytzUserManager.subListener(lytListener);
    }
}
