<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/report.tld" prefix="r" %>
<!DOCTYPE html>
<html>
<head><title>Reports</title></head>
<body>
<h1>Reports</h1>
<r:pass/>
<p>The sample report, computed and returned as PDF:</p>
<ul>
  <li><a href="<r:link reportName="reports/sample.xml" query="region=North" enabled="true"/>">Sales report for North</a></li>
  <li><a href="<r:link reportName="reports/sample.xml"/>">Sales report for all regions</a></li>
</ul>
</body>
</html>
