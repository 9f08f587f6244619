<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Back end example</title></head>
<body>
<h2>statuses</h2>
<ul><#list statuses as code, label><li>${code}: ${label}</li></#list></ul>
<h2>whethers</h2>
<ul><#list whethers as code, label><li>${code}: ${label}</li></#list></ul>
</body>
</html>
