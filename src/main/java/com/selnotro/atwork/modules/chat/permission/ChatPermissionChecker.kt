/*
 * Decides whether the current user may start a one-to-one chat with another user, and reports the
 * answer through PermissionCallback. checkChatPermission answers at once in unlimited connection
 * mode. Otherwise it runs an ordered series of checks in a background AsyncTask and delivers the
 * result from onPostExecute. The last check, hasSharedOrganization, makes a network query, so the
 * callback can receive true, false or null, where null means that query failed.
 */
package com.selnotro.atwork.modules.chat.permission

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.foreverht.threads.VisitExecutor
import com.foreverht.db.service.repository.SessionDbService
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.Employee.EmployeeSyncNetService
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse
import com.selnotro.atwork.appservice.UserApiHelper
import com.selnotro.atwork.infrastructure.manager.AccountManager
import com.selnotro.atwork.infrastructure.model.domain.ConnectionMode
import com.selnotro.atwork.infrastructure.utils.CollectionUtil

/**
 * 检测聊天权限
 */
object ChatPermissionChecker {

    interface PermissionCallback {
        fun onResult(result: Boolean?)
    }

    /**
     * 检查是否可以单聊
     * @param userId 待检查的用户id
     * @param isSpecialBot 如果是应用则不同判断是否有共享号
     */
    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    fun checkChatPermission(userId: String, isSpecialBot: Boolean?, listener: PermissionCallback) {
        // 如果是无限制模式，则直接返回true
        if (ConnectionMode.UN_LIMIT == AccountManager.getInstance().getConnectionMode()) {
            listener.onResult(true)
            // In unlimited mode the listener is called synchronously on the caller's thread,
            // before this method returns; in every other mode it is called later from the task.
            return
        }
        val task = object : AsyncTask<Void, Void, Boolean?>() {
            override fun doInBackground(vararg params: Void?): Boolean? {
                // 如果是好友则可以聊天
                val isFriend = UserApiHelper.getInstance().isFriend(userId)
                if (isFriend) return true
                // 如果已经聊过天则可以聊天
                val sessionExist = SessionDbService.getInstance().hasSession(userId)
                if (sessionExist) return true
                // 如果是只允许和好友聊则不能聊天
                val isLimit = ConnectionMode.FRIEND_ONLY == AccountManager.getInstance().getConnectionMode()
                // This is reached only for non-friends with no existing session, and friend-only
                // mode stops here, before the bot and organization checks.
                if (isLimit) return false
                // 如果是特殊的应用则可以聊天（公众号不能直接聊天）
                if (isSpecialBot == true) return true
                // 非特殊的应用则不能聊天
                if (isSpecialBot == false) return false
                // 校验是否有共享号
                return hasSharedOrganization(userId)
            }

            override fun onPostExecute(result: Boolean?) {
                listener.onResult(result)
            }
        }
        task.executeOnExecutor(VisitExecutor.getExecutor())
    }

    /**
     * 检查是否是否存在共享组织
     * @param userId  待检查的用户id
     */
    fun hasSharedOrganization(userId: String): Boolean? {
        val result = EmployeeSyncNetService.getInstance().queryOrgAndEmpList(AtworkApplication.appContext, userId)
        // A failed request yields null rather than false, so the callback can tell an unknown
        // answer apart from a denial.
        if (!result.isRequestSuccess) return null

        val response = result.resultResponse as QueryOrgAndEmpListResponse
        return !CollectionUtil.isEmpty(response.orgAndEmpList)
    }


}
