// Stand-in host for Confluence (stubs/, no part of the app): dispatches the plugins' xwork actions and renders their
// Velocity results; serves the host's own login and space tools pages.
package standin.confluence;

import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

class ActionServlet extends HttpServlet {

    private final StandInHost host;

    ActionServlet(StandInHost host) {
        this.host = host;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getServletPath();
        response.setContentType("text/html;charset=UTF-8");
        if (path.equals("/login.action")) {
            login(request, response);
        } else if (path.equals("/spaces/spacetools.action")) {
            spaceTools(request, response);
        } else if (host.actions.containsKey(path)) {
            runAction(host.actions.get(path), request, response);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void runAction(Element definition, HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            Object action = host.create(Class.forName(definition.attributeValue("class")));
            // Each request parameter is passed as a String to the matching one-argument public
            // setter; XWork also converts values to the setter's type and runs interceptors.
            for (Method method : action.getClass().getMethods()) {
                String parameter = StringUtils.uncapitalize(StringUtils.removeStart(method.getName(), "set"));
                if (method.getName().startsWith("set") && method.getParameterCount() == 1 && request.getParameter(parameter) != null) {
                    method.invoke(action, request.getParameter(parameter));
                }
            }
            String result = (String) action.getClass().getMethod(StringUtils.defaultIfEmpty(definition.attributeValue("method"), "execute")).invoke(action);
            for (Element resultElement : definition.elements("result")) {
                if (result.equals(resultElement.attributeValue("name"))) {
                    // Only action and req go into the Velocity context here; Confluence adds its
                    // standard helper objects as well.
                    Map<String, Object> context = new HashMap<>();
                    context.put("action", action);
                    context.put("req", request);
                    response.getWriter().write(VelocityUtils.getRenderedTemplate(resultElement.getTextTrim(), context));
                    return;
                }
            }
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No result '" + result + "'");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Confluence's login.action shows a sign-in form; this stub instead answers 401 with an
        // HTTP Basic challenge until a user is signed in.
        if (AuthenticatedUserThreadLocal.get() == null) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Sign in with HTTP Basic");
        } else {
            response.sendRedirect(StringUtils.defaultIfEmpty(request.getParameter("os_destination"), host.getContextPath() + "/"));
        }
    }

    /**
     * Lists the space tools web items whose conditions pass for the space of the key parameter.
     */
    private void spaceTools(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Space space = host.getBean(SpaceManager.class).getSpace(request.getParameter("key"));
        if (space == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Map<String, Object> context = Collections.singletonMap("space", space);
        StringBuilder page = new StringBuilder("<html><body><h1>Space tools: ").append(StringEscapeUtils.escapeHtml4(space.getName())).append("</h1><ul>");
        // Items keep their registration order here; Confluence sorts web items by weight.
        for (Element item : host.webItems) {
            if (item.attributeValue("section").startsWith("system.space.tools") && conditionsPass(item, context)) {
                page.append("<li><a href=\"").append(host.getContextPath()).append(VelocityUtils.getRenderedContent(item.elementTextTrim("link"), context))
                        .append("\">").append(StringEscapeUtils.escapeHtml4(host.getBean(I18nResolver.class).getText(item.element("label").attributeValue("key")))).append("</a></li>");
            }
        }
        response.getWriter().write(page.append("</ul></body></html>").toString());
    }

    private boolean conditionsPass(Element item, Map<String, Object> context) {
        for (Element condition : item.elements("condition")) {
            try {
                if (!((BaseConfluenceCondition) host.create(Class.forName(condition.attributeValue("class")))).shouldDisplay(context)) {
                    return false;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
