/*
 * Authenticates Shiro logins against sys_user and grants each user the permissions listed in its
 * perms column. The whole Sys_user row becomes the principal, and ShiroUtil later reads properties
 * from it.
 */
package io.v.nutz.web.commons.shiro;

import io.v.nutz.sys.models.Sys_user;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.authz.permission.WildcardPermission;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

/**
 * 按 sys_user 登录，密码为 SHA-256 十六进制，权限取 perms（逗号分隔）
 */
@IocBean
public class SysUserRealm extends AuthorizingRealm {

    @Inject
    private Dao dao;

    public SysUserRealm() {
        // The matcher hashes the submitted password with SHA-256 and compares the result with the
        // hex string stored in password.
        setCredentialsMatcher(new HashedCredentialsMatcher("SHA-256"));
        // 权限名以 . 分级，zc.* 包含 zc.bg 等
        setPermissionResolver(perm -> new WildcardPermission(perm.replace('.', ':')));
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        String loginname = ((UsernamePasswordToken) token).getUsername();
        Sys_user user = dao.fetch(Sys_user.class, Cnd.where("loginname", "=", loginname));
        // Returning null for an unknown login name makes Shiro reject the login.
        return user == null ? null : new SimpleAuthenticationInfo(user, user.getPassword(), getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        Sys_user user = (Sys_user) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // A null perms becomes an empty string, so the user gets no permissions. Each
        // comma-separated entry goes through the realm's resolver, so zc.* becomes zc:*.
        for (String perm : Strings.splitIgnoreBlank(Strings.sNull(user.getPerms()))) {
            info.addStringPermission(perm);
        }
        return info;
    }
}
