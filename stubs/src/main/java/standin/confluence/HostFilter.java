// Stand-in host for Confluence (stubs/, no part of the app): signs the request's user in with HTTP Basic (or leaves
// it anonymous) and sets the host's per-request thread locals.
package standin.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.confluence.web.context.StaticHttpContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks Basic credentials against the user accessor and answers a wrong name or password with
 * 401. Otherwise it puts the user (null when no Basic header is sent), the request and an emptied
 * request cache on the thread for the chain, and resets them afterwards even if the chain throws.
 */
class HostFilter implements Filter {

    private final UserAccessor userAccessor;

    HostFilter(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String authorization = request.getHeader("Authorization");
        ConfluenceUser user = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            user = userAccessor.getUserByName(credentials[0]);
            if (user == null || credentials.length < 2 || !user.hasPassword(credentials[1])) {
                ((HttpServletResponse) res).setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong user name or password");
                return;
            }
        }
        AuthenticatedUserThreadLocal.set(user);
        StaticHttpContext.setRequest(request);
        RequestCacheThreadLocal.clearRequestCache();
        try {
            chain.doFilter(req, res);
        } finally {
            AuthenticatedUserThreadLocal.set(null);
            StaticHttpContext.setRequest(null);
            RequestCacheThreadLocal.clearRequestCache();
        }
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }
}
