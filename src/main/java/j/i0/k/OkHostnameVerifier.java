/*
 * Checks whether a TLS peer certificate's subject alternative names cover a host name.
 * verify(String, SSLSession) takes the first peer certificate and hands it to verify(String,
 * X509Certificate). That method reads entries through getSubjectAltNames: IP-address entries when
 * the host parses as an IP address, and DNS entries otherwise. DNS entries are compared without
 * regard to case after a trailing dot is added, and a single leading wildcard label is allowed.
 * INSTANCE is a shared instance, and the class keeps no other state.
 */
package j.i0.k;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

public final class OkHostnameVerifier implements HostnameVerifier {

  public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

  // All subject alternative names: IP addresses first, then DNS names.
  public static List<String> allSubjectAltNames(X509Certificate cert) {
    List<String> ipList = getSubjectAltNames(cert, 7);
    List<String> dnsList= getSubjectAltNames(cert, 2);
    ArrayList<String> out= new ArrayList<>(ipList.size() + dnsList.size());
    out.addAll(ipList);
    out.addAll(dnsList);
    return out;
  }

  // Subject alternative names of the given GeneralName tag (2 = DNS name, 7 = IP address).
  public static List<String> getSubjectAltNames(X509Certificate cert, int type) {
    ArrayList<String> subjectAltNamesOfType = new ArrayList<>();
    try {
      Collection<List<?>> subjectAlternativeNames = cert.getSubjectAlternativeNames();
      // getSubjectAlternativeNames returns null when the certificate has no such extension, which
      // is reported as no names.
      if (subjectAlternativeNames == null) {
        return Collections.emptyList();
      }
      for (List<?> subjectAltName : subjectAlternativeNames) {
        // Each entry is a list holding a tag and then a value; entries too short to hold both are
        // skipped.
        if (subjectAltName == null || subjectAltName.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) subjectAltName.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String altName = (String) subjectAltName.get(1);
          if(altName!=null) {
            subjectAltNamesOfType.add(altName);
          }
        }
      }
      return subjectAltNamesOfType;
    } catch (CertificateParsingException cpe) {
      // A certificate whose extension cannot be parsed counts as having no names, so both verify
      // methods return false for it.
      return Collections.emptyList();
    }
  }

  public boolean verify(String hostname, X509Certificate cert) {
    // IP hosts are compared only with IP entries, never with DNS names or wildcards.
    if(Util.verifyAsIpAddress(hostname)) {
      List<String> altNames = getSubjectAltNames(cert, 7);
      for (int l=altNames.size(),i=0;i<l;i++) {
        if (hostname.equalsIgnoreCase(altNames.get(i))) {
          return true;
        }
      }
    } else {
      String canonicalHostname = hostname.toLowerCase(Locale.US);
      List<String> subjectAltNames = getSubjectAltNames(cert, 2);
      for (String altName : subjectAltNames) {
        boolean matches = false;
        // Empty names, names starting with a dot and names ending in two dots never match on
        // either side.
        if (canonicalHostname.length() != 0 && !canonicalHostname.startsWith(".") && !canonicalHostname.endsWith("..")
            && altName != null && altName.length() != 0 && !altName.startsWith(".") && !altName.endsWith("..")) {
          String cn = canonicalHostname;
          // Adding a trailing dot to both sides makes "example.com" and "example.com." compare
          // equal.
          if (!cn.endsWith(".")) {
            cn += ".";
          }
          String pattern = altName;
          if (!pattern.endsWith(".")) {
            pattern += ".";
          }
          pattern = pattern.toLowerCase(Locale.US);
          if (!pattern.contains("*")) {
            matches = cn.equals(pattern);
          } else if (pattern.startsWith("*.") && pattern.indexOf('*', 1) == -1
              && cn.length() >= pattern.length() && !"*.".equals(pattern)) {
            String wildcardSuffix = pattern.substring(1);
            if (cn.endsWith(wildcardSuffix)) {
              // Example: cn "a.example.com." with suffix ".example.com." gives prefixLength 1, and
              // there is no dot before index 1, so it matches. For "b.a.example.com." prefixLength
              // is 3 and a dot sits at index 1, so it does not match.
              int prefixLength = cn.length() - wildcardSuffix.length();
              // the wildcard may only stand for a single label
              matches = prefixLength <= 0 || cn.lastIndexOf('.', prefixLength - 1) == -1;
            }
          }
        }
        if (matches) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean verify(String name, SSLSession sslSession) {
    try {
      // Element 0 of the peer chain is the peer's own certificate; an SSLException, including an
      // unverified peer, is reported as no match.
      return verify(name, (X509Certificate) sslSession.getPeerCertificates()[0]);
    }catch(SSLException ex){
      return false;
    }
  }
}
