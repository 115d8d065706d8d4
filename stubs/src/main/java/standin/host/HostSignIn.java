// Stand-in of the host platform's sign-in: HTTP Basic against each user's password in its directory, kept in an HTTP session; not the real thing.
package standin.host;

import com.torneno.security.auth.HttpBasicAuthenticationEntryPoint;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Lets a request through only for an enabled user, found by the session's stored username or else
 * by Basic credentials matching the directory's password; otherwise the entry point answers and
 * the chain is skipped.
 */
public class HostSignIn extends OncePerRequestFilter {
    /** Session attribute naming the signed-in user. */
    public static final String SIGNED_IN = "host.signedIn";
    private final HostUsers users;
    private final HttpBasicAuthenticationEntryPoint entryPoint;

    public HostSignIn(HostUsers users, HttpBasicAuthenticationEntryPoint entryPoint) {
        this.users = users;
        this.entryPoint = entryPoint;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws ServletException, IOException {
        UserDetails user = signedIn(request);
        if (user == null) {
            entryPoint.commence(request, response, new BadCredentialsException("Not signed in"));
            return;
        }
        request.getSession(true).setAttribute(SIGNED_IN, user.getUsername());
        SecurityContextHolder.getContext().setAuthentication(
            new UsernamePasswordAuthenticationToken(user.getUsername(), null, user.getAuthorities()));
        try {
            chain.doFilter(request, response);
        } finally {
            // Keeps the authentication from outliving this request on a pooled thread.
            SecurityContextHolder.clearContext();
        }
    }

    /** The active user of the session, else of valid Basic credentials; null when neither. */
    private UserDetails signedIn(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        Object kept = session == null ? null : session.getAttribute(SIGNED_IN);
        if (kept != null) {
            return active((String) kept);
        }
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        UserDetails user = active(credentials[0]);
        return user != null && credentials.length == 2 && user.getPassword().equals(credentials[1]) ? user : null;
    }

    private UserDetails active(String username) {
        try {
            UserDetails user = users.loadUserByUsername(username);
            return user.isEnabled() ? user : null;
        } catch (UsernameNotFoundException e) {
            return null;
        }
    }
}
